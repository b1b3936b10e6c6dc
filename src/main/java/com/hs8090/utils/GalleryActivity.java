/*
 * Shows one picture from the shared Bimp.tempSelectBitmap list at the index passed in, and deletes
 * from that same list. After a delete it moves to a neighbour, and it closes once the list is
 * empty.
 */
package com.hs8090.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hs8090.ssm.R;

/**
 * 大图查看已选图片(extra "position"), 可删除; 删完返回
 */
public class GalleryActivity extends Activity implements View.OnClickListener {
	private ImageView imgView;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery);
		// The index arrives as a String extra, not an int extra, so it has to be parsed.
		position = Integer.parseInt(getIntent().getStringExtra("position"));
		imgView = (ImageView) findViewById(R.id.gallery_img);
		findViewById(R.id.gallery_back).setOnClickListener(this);
		findViewById(R.id.gallery_del).setOnClickListener(this);
		show();
	}

	private void show() {
		imgView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gallery_del) {
			Bimp.tempSelectBitmap.remove(position);
			// 还有图就显示原位置(或最后)一张
			position = Math.min(position, Bimp.tempSelectBitmap.size() - 1);
			if (position >= 0) {
				show();
				return;
			}
		}
		// Both the back button and the delete of the last picture end here.
		finish();
	}
}
