/*
 * Shows each string of the list as a grid cell image, loaded from the server base path followed by
 * that string.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.hs8090.utils.HttpUrls;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;

import java.util.List;

public class GVImageAdapter extends MyAdapter<String> {

	public GVImageAdapter(Context context, List<String> listStr) {
		super(context, listStr);
		this.listStr = listStr;
	}

	private List<String> listStr;

	@Override
	public int getContentView() {
		return R.layout.view_gv_item_image;
	}

	@Override
	public void onInitView(View view, int position) {
		ImageView img = get(view, R.id.img_pic);
		// The default drawable is set first, so a recycled cell whose path is null or empty does
		// not keep its previous picture.
		img.setImageResource(R.drawable.default_img);
		if (listStr.get(position) != null
				&& !listStr.get(position).equals("")) {
			Globle.imgLoad.displayImage(HttpUrls.base()
					+ listStr.get(position), img);

		}

	}

}
