/*
 * Serves each request under /m/ on four daemon threads, dispatching on the path: img_upload
 * folders read an in-memory map seeded from the seed's base64 "files" entries, upload_js adds each
 * multipart file part to that map under a random .jpg name, app_download_url and the web pages
 * come from the store's config and "items" table, and any other .php name merges query and body
 * fields, parses "pms" as JSON for Backend.call and wraps the result under "data". Handler threads
 * share the files map, so each access locks it, and any thrown exception becomes a 500 reply.
 */
package standin;

// Stand-in for the app's backend server: HTTP on 127.0.0.1 serving /m/<name>.php (form field "pms" = JSON),
// the upload (upload_js.php, multipart "file" parts), the uploaded pictures under /m/img_upload*/,
// the share pages and the app download. Operator data (adverts, app version) comes from stubs/seed.json.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final String host;
	private final Backend store;
	private final Map<String, byte[]> files = new HashMap<>();

	private StandInServer(String host, int port) throws IOException {
		this.host = host;
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		JSONObject seed = loadSeed();
		store = new Backend(seed, baseUrl());
		JSONObject f = seed.optJSONObject("files");
		for (Iterator<String> k = f == null ? new ArrayList<String>().iterator() : f.keys(); k.hasNext();) {
			String name = k.next();
			files.put(name, Base64.getDecoder().decode(f.optString(name)));
		}
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.createContext("/m/", this::handle);
		http.setExecutor(pool);
	}

	/** Starts the server; port 0 takes a free port. The seed file is the property "standin.seed" or stubs/seed.json. */
	public static StandInServer start(String host, int port) throws IOException {
		StandInServer s = new StandInServer(host, port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://" + host + ":" + port() + "/m/";
	}

	/** The stored data, for tests: table(name), set(...), setStatus(...), review(...), setConfig(...). */
	public Backend store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		StandInServer s = start(host, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Stand-in server listening on " + s.baseUrl());
	}

	private static JSONObject loadSeed() throws IOException {
		Path p = Paths.get(System.getProperty("standin.seed", "stubs/seed.json"));
		if (!Files.exists(p)) {
			System.out.println("Stand-in server: no seed file " + p.toAbsolutePath());
			return new JSONObject();
		}
		try {
			return new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("seed " + p, e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/m/".length());
			byte[] body = readAll(ex.getRequestBody());
			int slash = path.indexOf('/');
			if (slash > 0 && path.substring(0, slash).matches("img_upload(_small|_min)?")) {
				byte[] img;
				synchronized (files) {
					img = files.get(path.substring(slash + 1));
				}
				reply(ex, img == null ? 404 : 200, imageType(img), img);
				return;
			}
			if (!path.endsWith(".php")) {
				reply(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			String name = path.substring(0, path.length() - 4);
			Map<String, String> form = form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (name.equals("upload_js")) {
				reply(ex, 200, "application/json; charset=utf-8", upload(body, type).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (name.equals("app_download_url")) {
				String apk = store.config("apk_base64");
				byte[] b = apk.isEmpty() ? null : Base64.getDecoder().decode(apk);
				reply(ex, b == null ? 404 : 200, "application/vnd.android.package-archive", b);
				return;
			}
			if (name.startsWith("web")) {
				String html = page(name, form.getOrDefault("id", ""));
				reply(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? null : html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			form.putAll(form(new String(body, StandardCharsets.UTF_8)));
			String pms = form.getOrDefault("pms", "").trim();
			Object json = pms.isEmpty() ? new JSONObject() : new JSONTokener(pms).nextValue();
			System.out.println("Stand-in server: " + name + " " + pms);
			JSONObject data = store.call(name, json);
			if (data == null) {
				reply(ex, 404, "text/plain", ("unknown " + name).getBytes());
				return;
			}
			reply(ex, 200, "application/json; charset=utf-8", Backend.put(new JSONObject(), "data", data).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Keeps every file part under a new name; replies the paths comma-joined in part order. */
	private String upload(byte[] body, String type) {
		List<String> paths = new ArrayList<>();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b >= 0) {
			byte[] delim = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
			byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2;
				int next = indexOf(body, delim, start);
				int head = indexOf(body, sep, start);
				if (next < 0 || head < 0 || head > next) {
					break;
				}
				if (new String(body, start, head - start, StandardCharsets.UTF_8).contains("filename=")) {
					String name = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + ".jpg";
					synchronized (files) {
						files.put(name, Arrays.copyOfRange(body, head + 4, next - 2));
					}
					paths.add("img_upload/" + name);
				}
				pos = next;
			}
		}
		String imgs = String.join(",", paths);
		JSONObject data = Backend.put(Backend.res(paths.isEmpty() ? 0 : 1), "obj", imgs, "imgs", imgs);
		return Backend.put(new JSONObject(), "code", paths.isEmpty() ? 0 : 1, "data", data).toString();
	}

	/** webZuopin_d: the work of that id; webIndex: the newest works; webZuopin: the newest home services. */
	private String page(String name, String id) {
		JSONArray items = store.table("items");
		StringBuilder sb = new StringBuilder();
		for (int k = items.length() - 1; k >= 0; k--) {
			JSONObject it = items.optJSONObject(k);
			if (name.equals("webZuopin_d") && it.optString("id").equals(id)) {
				sb.append("<h1>").append(esc(it.optString("title"))).append("</h1><p>").append(esc(it.optString("cont"))).append("</p>");
				for (String img : it.optString("imgs").split(",")) {
					sb.append(img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\"/>");
				}
			} else if (!name.equals("webZuopin_d") && it.optInt("kind") == (name.equals("webZuopin") ? 1 : 0)) {
				sb.append("<p><a href=\"webZuopin_d.php?id=").append(it.optString("id")).append("\">")
						.append(esc(it.optString("title"))).append("</a></p>");
			}
		}
		if (name.equals("webZuopin_d") && sb.length() == 0 || !name.matches("webIndex|webZuopin|webZuopin_d")) {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + name + "</title></head><body>" + sb + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String kv : raw.split("&")) {
				int e = kv.indexOf('=');
				String k = e < 0 ? kv : kv.substring(0, e);
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static String imageType(byte[] b) {
		if (b != null && b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') {
			return "image/png";
		}
		return b != null && b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "image/gif" : "image/jpeg";
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		byte[] b = body == null ? new byte[0] : body;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
