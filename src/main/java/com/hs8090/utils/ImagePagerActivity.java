/*
 * Opens PhotoActivity's viewer on the URL list and start index from the launching intent; the
 * index is 0 when the extra is missing.
 */
package com.hs8090.utils;

import com.hs8090.ssm.ui.PhotoActivity;

/**
 * 大图浏览: extra "image_urls" 为完整地址, "image_index" 为起始位置
 */
public class ImagePagerActivity extends PhotoActivity {

	@Override
	protected void initPhotos() {
		showPhotos(getIntent().getStringArrayListExtra("image_urls"), getIntent().getIntExtra("image_index", 0));
	}
}
