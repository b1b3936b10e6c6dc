/*
 * Maps an album name to a folder of that name inside the shared public Pictures directory.
 */
package com.hs8090.utils;

import android.os.Environment;

import java.io.File;

/**
 * 相册目录: 公共图片目录 Pictures 下的 albumName
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		// Only builds the File and never creates it; PhotoUtilsYH.photo calls mkdirs on the
		// result.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
