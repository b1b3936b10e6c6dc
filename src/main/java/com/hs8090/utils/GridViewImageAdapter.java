/*
 * Supplies the album grid's cells: one thumbnail per ImageEntity plus a trailing add-photo cell.
 * Thumbnails load asynchronously through Universal Image Loader from the base URL plus each
 * entity's small-image path, and views are recycled through a holder kept in each cell's tag.
 */
package com.hs8090.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.ImageEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewImageAdapter extends BaseAdapter implements View.OnClickListener {
	private Context ctx;
	private List<ImageEntity> imageUrls;
	/**
	 * Static, so each new adapter replaces the inflater every instance uses.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoaderList imageLoader;
	private boolean busy = false;
	final int margin = 10;
	final int colums = 3;
	private int w;
	private int h;
	private Globle globle;
	private boolean flag;
	private GridViewImageListener gridViewImageListener;

	public GridViewImageAdapter(Context ctx, List<ImageEntity> imageUrls, boolean flag) {
		this.ctx = ctx;
		this.flag = flag;
		// Screen size minus the margin, split into three: a 1080-pixel width gives (1080 - 10) / 3
		// = 356.
		w = (BaseActivity.getScreen_getWidth(ctx) - margin) / colums;
		h = (BaseActivity.getScreen_getHight(ctx) - margin) / colums;

		this.imageUrls = imageUrls;
		// With one or two images the split uses the count instead: two images on 1080 pixels give
		// (1080 - 10) / 2 = 535.
		if (this.imageUrls.size() == 1 || this.imageUrls.size() == 2) {
			w = (BaseActivity.getScreen_getWidth(ctx) - margin) / this.imageUrls.size();
			h = (BaseActivity.getScreen_getHight(ctx) - margin) / this.imageUrls.size();
		}

		inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<ImageEntity> getDate() {
		return this.imageUrls;
	}

	/**
	 * Keeps the passed list itself rather than copying it, then redraws.
	 */
	public void setDate(List<ImageEntity> imgs) {
		this.imageUrls = imgs;
		notifyDataSetChanged();
	}

	// one extra cell at the end for the add-photo button
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size() + 1;
	}

	public Object getItem(int position) {
		// Valid only below the image count; the add cell at position size has no entity and
		// get(size) throws IndexOutOfBoundsException.
		return imageUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		NoScrollHoder hol;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_photo, null);
			hol = new NoScrollHoder();
			hol.imgView = (ImageView) convertView.findViewById(R.id.iv_image);
			hol.selectView = (Button) convertView.findViewById(R.id.choosed);
			hol.rel_click = (RelativeLayout) convertView.findViewById(R.id.rel_click);
			hol.rel_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NoScrollHoder h = (NoScrollHoder) v.getTag();
					gridViewImageListener.select(h.id);
				}
			});
			hol.id = position;
			convertView.setTag(hol);
		} else {
			hol = (NoScrollHoder) convertView.getTag();
		}
		// Recycled views can show a different position, so the holder's id is refreshed on every
		// call, not only at creation.
		hol.id = position;
		RelativeLayout iv = (RelativeLayout) convertView.findViewById(R.id.rel_click);
		iv.setTag(position);
		iv.setOnClickListener(this);
		// Caches in memory and on disk; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The position one past the last image is the add cell and always shows the local p5_icon
		// drawable.
		if(position == imageUrls.size()){
			hol.imgView.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.p5_icon));
		}else{
ImageLoader.getInstance().displayImage(HttpUrls.base()+ imageUrls.get(position).getUrl_s(), hol.imgView, options);	
		}

		return convertView;

	}

	public void onClick(View v) {
		int id = (Integer) v.getTag();
		for (int i = 0; i < imageUrls.size(); i++) {
		}
	}

	/**
	 * Holds a cell's child views and its current position so recycled views skip repeated lookups.
	 */
	class NoScrollHoder {
		ImageView imgView;
		Button selectView;
		RelativeLayout rel_click;
		int id;
	}
}
