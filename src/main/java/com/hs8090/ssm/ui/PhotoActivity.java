/*
 * Full-screen image pager: initPhotos turns the intent extras into absolute URLs and a start
 * index, and showPhotos builds a ViewPager with one ImageView per URL plus a position label. Both
 * methods are protected, so a subclass can supply URLs another way and still reuse showPhotos.
 */
package com.hs8090.ssm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.HttpUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览: extra "photo_big" 为逗号分隔的图片路径(相对路径加服务器地址)或单个地址,
 * "PhotoActivityINTENT_INDEX" 为起始位置; 点图片返回
 */
public class PhotoActivity extends Activity {
	private ViewPager pager;
	private TextView tvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		tvIndex = (TextView) findViewById(R.id.photo_index);
		initPhotos();
	}

	protected void initPhotos() {
		List<String> urls = new ArrayList<String>();
		// The extra must be present. Each comma-separated part is used as given when it starts
		// with http; otherwise the server base is prefixed. For example, "a.jpg,b.jpg" gives two
		// URLs, and a start index of 1 opens the second.
		for (String p : getIntent().getStringExtra("photo_big").split(",")) {
			urls.add(p.startsWith("http") ? p : HttpUrls.base() + p);
		}
		showPhotos(urls, getIntent().getIntExtra("PhotoActivityINTENT_INDEX", 0));
	}

	protected void showPhotos(final List<String> urls, int index) {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(PhotoActivity.this);
				Globle.imgLoad.displayImage(urls.get(position), iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are created on demand, so views scrolled out of range are removed from the
				// container.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvIndex.setText((position + 1) + "/" + urls.size());
			}
		});
		pager.setCurrentItem(index);
		// Set directly because onPageSelected may not fire when the start index is already the
		// current page; index 0 of 3 images shows 1/3.
		tvIndex.setText((pager.getCurrentItem() + 1) + "/" + urls.size());
	}
}
