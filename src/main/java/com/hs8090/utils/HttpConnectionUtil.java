/*
 * Sends form-encoded POSTs synchronously and hands the UTF-8 reply body to a callback.
 * httpConnect_noPro turns the map into UTF-8 form pairs and calls execute. execute builds a fresh
 * http-only client for the request, throws for any status other than 200, and closes client and
 * response before returning. httpConnect then reports loading(100) once. Every call blocks, so
 * callers run it on a worker thread.
 */
package com.hs8090.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 同步HTTP请求(在子线程中调用)，返回内容交给 callback.execute
 */
public class HttpConnectionUtil {

	public enum HttpMethod {
		POST
	}

	public static void httpConnect(String url, Map<String, String> params, HttpMethod method,
			HttpConnectionCallback callback, HttpLoadingCallback loadingCallback) throws ClientProtocolException, IOException {
		httpConnect_noPro(url, params, method, callback);
		// Reached only after the request and the callback both succeeded; any exception skips the
		// progress report.
		loadingCallback.loading(100);
	}

	/** 无进度回调 */
	public static void httpConnect_noPro(String url, Map<String, String> params, HttpMethod method,
			HttpConnectionCallback callback) throws ClientProtocolException, IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Pairs follow the map's iteration order; an empty map sends an empty form body.
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		// The callback runs on the calling thread after the response and client are already
		// closed.
		callback.execute(execute(post));
	}

	/** 发送请求, 返回内容; 状态不是 200 时抛 IOException */
	static String execute(HttpPost post) throws IOException {
		// try-with-resources closes the response and then the client, including when the status
		// check throws.
		try (CloseableHttpClient client = newClient();
				CloseableHttpResponse response = client.execute(post)) {
			int code = response.getStatusLine().getStatusCode();
			// Anything but 200 fails, even other 2xx codes and redirects. The message carries the
			// code and the URI.
			if (code != 200) {
				throw new IOException("HTTP " + code + " " + post.getURI());
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
	}

	/**
	 * 只注册 http 的客户端: 不加载 httpclient 的 SSL 工厂(Android 自带的旧版 org.apache.http.conn.ssl
	 * 与 httpclient 4.5 同名冲突)。服务器地址都是 http。
	 */
	private static CloseableHttpClient newClient() {
		// The registry maps only the "http" scheme, to plain sockets, and the basic manager holds
		// a single connection. A new client per call means no connection is reused between
		// requests.
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
