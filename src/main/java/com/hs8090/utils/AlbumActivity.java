/*
 * Image picker over the device's media store: it loads every image path once, shows them in a
 * grid, and toggles selection on tap, dimming the chosen cells. The limit counts images already in
 * Bimp.tempSelectBitmap. On Done, each chosen path is appended there as an ImageItem and RESULT_OK
 * is returned; Back finishes without touching the shared list.
 */
package com.hs8090.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: 列出手机里的图片, 点选(最多 PublicWay.num 张, 含已选的), 完成后加入 Bimp.tempSelectBitmap
 */
public class AlbumActivity extends Activity {
	private List<String> pathList = new ArrayList<String>();
	private List<String> chooseList = new ArrayList<String>();
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_album);
		// 新的图片在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query can return null, in which case the grid stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the file path, the only projected column.
				pathList.add(cursor.getString(0));
			}
			cursor.close();
		}
		btnOk = (Button) findViewById(R.id.album_ok);
		GridView gv = (GridView) findViewById(R.id.album_gv);
		gv.setAdapter(new AlbumAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pathList.get(position);
				if (chooseList.contains(path)) {
					chooseList.remove(path);
					view.setAlpha(1);
				} else if (Bimp.tempSelectBitmap.size() + chooseList.size() < PublicWay.num) {
					chooseList.add(path);
					view.setAlpha(0.5f);
				} else {
					Toast.makeText(AlbumActivity.this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
				}
				// The button counts only the images chosen on this screen, not the total held in
				// Bimp.
				btnOk.setText("完成(" + chooseList.size() + ")");
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (String path : chooseList) {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					Bimp.tempSelectBitmap.add(item);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return pathList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(AlbumActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// 100dp in pixels, e.g. 300 at density 3.0.
				int h = (int) (100 * getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			}
			String path = pathList.get(position);
			// Alpha is reset on every bind because a recycled cell may come from a position with a
			// different selection state.
			iv.setAlpha(chooseList.contains(path) ? 0.5f : 1);
			Globle.imgLoad.displayImage("file://" + path, iv);
			return iv;
		}
	}
}
