/*
 * Reserves a timestamped JPEG path in the "ssm" album folder and starts the camera with that file
 * as its output under BasePhotoChoseeAct.TAKE_PICTURE. The path is returned so the caller can read
 * the photo when the result comes back.
 */
package com.hs8090.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.hs8090.ssm.ui.BasePhotoChoseeAct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照: 在相册目录里定好新图片文件, 打开相机(请求码 424)
 */
public class PhotoUtilsYH {
	private static final String ALBUM_NAME = "ssm";

	/** 返回相机将写入的图片路径 */
	public static String photo(Context c, AlbumStorageDirFactory f) {
		File dir = f.getAlbumStorageDir(ALBUM_NAME);
		dir.mkdirs();
		// The name resolves to the second, so two shots within the same second get the same file
		// name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File file = new File(dir, "IMG_" + timeStamp + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) c).startActivityForResult(intent, BasePhotoChoseeAct.TAKE_PICTURE);
		return file.getAbsolutePath();
	}
}
