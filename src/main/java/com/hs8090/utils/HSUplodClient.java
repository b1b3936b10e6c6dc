/*
 * Uploads local images to a URL as one multipart POST, either unchanged or after shrinking each to
 * fit a box, on a new thread per call. Both entry points end in upload, which sends every file as
 * a part named "file" and expects JSON whose code is 1. upload reports through post, which
 * switches to the main looper and calls listener.result with 1 and data.imgs, or with 0 and an
 * error text. The listener must be set before calling, either directly or through a Context that
 * implements the interface.
 */
package com.hs8090.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * 图片上传: 子线程以 multipart 上传(每个文件一个 "file" 字段)，
 * 结果在主线程回调 listener.result(1, "img_upload/a.jpg,img_upload/b.jpg") 或 result(0, 错误信息)
 */
public class HSUplodClient {

	public interface HSUploadClientListener {
		void result(int what, String result);
	}

	/**
	 * Public so callers that are not a Context can assign it; post reads it on the main thread
	 * when a result arrives.
	 */
	public HSUploadClientListener listener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public HSUplodClient() {
	}

	public HSUplodClient(Context c) {
		// Only a Context that implements the interface is adopted; otherwise listener stays null
		// until assigned.
		if (c instanceof HSUploadClientListener) {
			listener = (HSUploadClientListener) c;
		}
	}

	/** 原图上传 */
	public void uploadBigFileList(final List<String> localPaths, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(localPaths, url);
			}
		}).start();
	}

	/** 先缩小到 w x h 以内(JPEG)再上传 */
	public void uploadSmallFileList(final List<String> localPaths, final String url, final int w, final int h) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every image is shrunk before anything is sent. One decode or write failure
				// aborts the whole batch with result 0 and makes no request.
				List<String> small = new ArrayList<String>();
				try {
					for (String p : localPaths) {
						small.add(scale(p, w, h));
					}
				} catch (IOException e) {
					post(0, "图片处理失败: " + e.getMessage());
					return;
				}
				upload(small, url);
			}
		}).start();
	}

	private void upload(List<String> paths, String url) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (String p : paths) {
				File f = new File(p);
				// Every part shares the field name "file" and is labelled image/jpeg whatever the
				// real content. The server sees each file's own name.
				builder.addBinaryBody("file", f, ContentType.create("image/jpeg"), f.getName());
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(builder.build());
			String body = HttpConnectionUtil.execute(httpPost);
			JSONObject json = new JSONObject(body);
			// optInt gives 0 for a missing or non-numeric code, so such replies fail and carry the
			// raw body. A code-1 reply without a data object throws inside this try and is
			// reported by the catch below.
			if (json.optInt("code") == 1) {
				post(1, json.optJSONObject("data").optString("imgs"));
			} else {
				post(0, "上传失败: " + body);
			}
		} catch (Exception e) {
			post(0, "上传失败: " + e.getMessage());
		}
	}

	private void post(final int what, final String result) {
		// Handing the call to the main looper means listener.result always runs on the UI thread,
		// whichever upload thread finished.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.result(what, result);
			}
		});
	}

	/** 按比例缩小, 写入缓存目录(java.io.tmpdir 即应用 cache 目录) */
	private String scale(String path, int w, int h) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// The bounds-only decode above reads the size without loading pixels, and the sample size
		// is the smaller of the width and height ratios, at least 1. Example: 4000x3000 into
		// 800x800 gives min(5, 3) = 3.
		o.inSampleSize = Math.max(1, Math.min(o.outWidth / w, o.outHeight / h));
		o.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		// decodeFile gives null for unreadable or non-image files; the path becomes the exception
		// message, so the batch fails with it.
		if (bm == null) {
			throw new IOException(path);
		}
		// r is capped at 1 so images are never enlarged. Example: a decoded 2000x1500 into 800x800
		// gives r = min(0.4, 0.533) = 0.4, so 800x600. Math.max(1, …) keeps at least one pixel per
		// side.
		float r = Math.min(1f, Math.min((float) w / bm.getWidth(), (float) h / bm.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * r)),
				Math.max(1, Math.round(bm.getHeight() * r)), true);
		// A randomly named file in the default temp directory, so parallel uploads never collide.
		File f = File.createTempFile("small_", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		try {
			small.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			// Closes the stream even if compress throws.
			out.close();
		}
		return f.getPath();
	}
}
