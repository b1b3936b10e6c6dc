/*
 * Pairs a picked image's file path with a bitmap that is either set directly or decoded from the
 * path at reduced size on first getBitmap and then kept.
 */
package com.hs8090.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 一张已选图片: 本地路径和显示用的位图
 */
public class ImageItem {
	/**
	 * Decoding keeps halving until the long side is at most twice this, 600 px.
	 */
	private static final int THUMB_SIZE = 300;
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** 没设置过位图时, 按路径缩小解码(长边不超过 THUMB_SIZE 的两倍) */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opt);
			int size = Math.max(opt.outWidth, opt.outHeight);
			opt.inSampleSize = 1;
			// Example: a 4000x3000 file has size 4000. Sample 2 gives 2000, 4 gives 1000 and 8
			// gives 500, which stops the loop, so the result is about 500x375. If the bounds
			// decode fails, outWidth is -1 and the loop never runs.
			while (size / opt.inSampleSize > THUMB_SIZE * 2) {
				opt.inSampleSize *= 2;
			}
			opt.inJustDecodeBounds = false;
			// A failed decode leaves bitmap null, so the next call tries again.
			bitmap = BitmapFactory.decodeFile(imagePath, opt);
		}
		return bitmap;
	}
}
