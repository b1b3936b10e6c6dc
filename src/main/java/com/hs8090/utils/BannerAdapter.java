/*
 * Feeds a Gallery with banner images that loop endlessly: the count is Integer.MAX_VALUE whenever
 * the list is non-empty, and every position is folded back to a list index by modulo.
 */
package com.hs8090.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.entity.BannerEntity;

import java.util.List;

/**
 * 轮播图适配器: 循环显示(getCount 很大, 位置对列表长度取模)
 */
public class BannerAdapter extends BaseAdapter {

	private Context context;
	private List<BannerEntity> list;

	public BannerAdapter(Context context, List<BannerEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list must report 0, since the modulo below would otherwise divide by zero.
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		// With 3 banners, position 7 shows index 7 % 3 = 1.
		String path = list.get(position % list.size()).getImg();
		// 占位项没有图片地址, 显示默认图
		Globle.imgLoad.displayImage(path == null || "".equals(path) ? null : HttpUrls.base() + path, img);
		return img;
	}
}
