/*
 * Writes a bitmap as a quality-90 JPEG into a fixed folder under external storage, and checks
 * whether a path exists.
 */
package com.hs8090.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具: 压缩保存到 HS8090/SSM/Photo 目录
 */
public class FileUtils {
	private static final String DIR = "HS8090/SSM/Photo";

	/** 保存为 JPEG, 返回文件路径 */
	public static String saveBitmap(Bitmap bm, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), DIR);
		// mkdirs returns false when the folder already exists, and that result is ignored; all
		// that matters is that the folder exists before the stream opens.
		dir.mkdirs();
		File f = new File(dir, name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, because the IOException is only printed;
		// fileIsExists can confirm the result.
		return f.getAbsolutePath();
	}

	public static boolean fileIsExists(String path) {
		try {
			// Any exception becomes false, including the NullPointerException that new File throws
			// for a null path.
			return new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}
}
