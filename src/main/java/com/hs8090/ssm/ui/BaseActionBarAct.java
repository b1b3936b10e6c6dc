/*
 * Abstract base for screens with a custom action bar. onCreate inflates getLayoutId(), looks up
 * the bar's views and routes the left click area to onLeftClick and both right controls to
 * onRightClick. The setters show either a text or an image on each side, and each checks its views
 * for null, so they do nothing on layouts without the bar. The image helpers load paths relative
 * to HttpUrls.base() through Globle.imgLoad.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.HttpUrls;

public abstract class BaseActionBarAct extends BaseActivity {
	/**
	 * Set to this in onCreate; null before that.
	 */
	public Context mContext;
	public TextView tvback, tvActionBarLeft, tvActionBarTitle,
			tvActionBarRight;
	public ViewGroup mActionBar;
	public ImageView ivActionBarRight, ivActionBarLeft;


	public abstract int getLayoutId();

	public abstract void onRightClick();

	public abstract void onLeftClick();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set first, or findViewById below returns null.
		setContentView(getLayoutId());
		mContext = this;

		mActionBar = (ViewGroup) findViewById(R.id.actionBar_title);
		// Without an actionBar_title view every bar field stays null and the setters do nothing.
		if (mActionBar != null) {
			// Starts transparent until a screen calls setActionBGColor or setActionBGDraw.
			mActionBar.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			tvback = (TextView) mActionBar.findViewById(R.id.tv_LeftClick);
			tvActionBarLeft = (TextView) mActionBar.findViewById(R.id.tv_actionLeft);
			tvActionBarTitle = (TextView) mActionBar
					.findViewById(R.id.tv_action_title);
			tvActionBarRight = (TextView) mActionBar.findViewById(R.id.tv_actionRight);
			ivActionBarLeft = (ImageView) mActionBar.findViewById(R.id.iv_actionLeft);
			ivActionBarRight = (ImageView) mActionBar
					.findViewById(R.id.iv_actionRight);

			ivActionBarLeft.setImageResource(R.drawable.actionbar_back);

			// Left clicks come only from tv_LeftClick, not from the left text or image.
			tvback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLeftClick();
				}
			});

			// Both right controls call onRightClick, so it fires whether the right side shows text
			// or an image.
			tvActionBarRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightClick();
				}
			});
			ivActionBarRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onRightClick();
				}
			});

		}

	}

	/**
	 * The text becomes INVISIBLE and keeps its space, while the image becomes GONE.
	 */
	public void setLeftInVisibile() {
		if (tvActionBarLeft != null) {
			tvActionBarLeft.setVisibility(View.INVISIBLE);
		}
		if (ivActionBarLeft != null) {
			ivActionBarLeft.setVisibility(View.GONE);
		}
	}

	public void setRightInVisibile() {
		if (tvActionBarRight != null) {
			tvActionBarRight.setVisibility(View.INVISIBLE);
		}
		if (ivActionBarRight != null) {
			ivActionBarRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike setRightInVisibile, this also removes the text's space.
	 */
	public void setRightGone() {
		if (tvActionBarRight != null) {
			tvActionBarRight.setVisibility(View.GONE);
		}
		if (ivActionBarRight != null) {
			ivActionBarRight.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE, so the bar still takes up layout space.
	 */
	public void setNoTitleBar() {
		if (mActionBar != null) {
			mActionBar.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitleMSG(String title) {
		if (tvActionBarTitle != null) {
			tvActionBarTitle.setText(title);
		}
	}

	public void setTitleMSG(int title) {
		if (tvActionBarTitle != null) {
			tvActionBarTitle.setText(title);
		}
	}

	public void setActionBGColor(int color_res) {
		if (mActionBar != null) {
			mActionBar.setBackgroundColor(getResources().getColor(color_res));
		}
	}

	public void setActionBGDraw(int draw_res) {
		if (mActionBar != null) {
			// The bar is also made visible, undoing setNoTitleBar or setActionVisibility.
			mActionBar.setVisibility(View.VISIBLE);
			mActionBar.setBackgroundResource(draw_res);
		}
	}

	public void setActionVisibility(int visibility) {
		if (mActionBar != null) {
			mActionBar.setVisibility(visibility);
		}
	}

	/**
	 * Shows the text and hides the image, so only one right control is visible.
	 */
	public void setRightText(String rightText) {
		if (tvActionBarRight != null) {
			tvActionBarRight.setVisibility(View.VISIBLE);
			tvActionBarRight.setText(rightText);
		}
		if (ivActionBarRight != null) {
			ivActionBarRight.setVisibility(View.GONE);
		}
	}

	public void setRightText(int rightText) {
		if (tvActionBarRight != null) {
			tvActionBarRight.setVisibility(View.VISIBLE);
			tvActionBarRight.setText(rightText);
		}
		if (ivActionBarRight != null) {
			ivActionBarRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the text (keeping its space) and shows the image instead.
	 */
	public void setRightDarw(int draw_res) {
		if (tvActionBarRight != null) {
			tvActionBarRight.setVisibility(View.INVISIBLE);
		}
		if (ivActionBarRight != null) {
			ivActionBarRight.setVisibility(View.VISIBLE);
			ivActionBarRight.setImageResource(draw_res);
		}
	}

	public void setLeftDarw(int draw_res) {
		if (ivActionBarLeft != null) {
			ivActionBarLeft.setVisibility(View.VISIBLE);
			ivActionBarLeft.setImageResource(draw_res);
		}
		if (tvActionBarLeft != null) {
			tvActionBarLeft.setVisibility(View.INVISIBLE);
		}
	}

	public void setLeftText(int leftText) {
		if (ivActionBarLeft != null) {
			ivActionBarLeft.setVisibility(View.INVISIBLE);
		}
		if (tvActionBarLeft != null) {
			tvActionBarLeft.setVisibility(View.VISIBLE);
			tvActionBarLeft.setText(leftText);
		}
	}

	public void setLeftText(String leftText) {
		if (ivActionBarLeft != null) {
			ivActionBarLeft.setVisibility(View.INVISIBLE);
		}
		if (tvActionBarLeft != null) {
			tvActionBarLeft.setVisibility(View.VISIBLE);
			tvActionBarLeft.setText(leftText);
		}
	}

	/**
	 * 跳转图片
	 * 
	 * @param view
	 * @param imgPath
	 */
	public void chooseImage(View view, final String imgPath) {
		// A view that is not an ImageView, or a null or empty path, gets no listener.
		if (view instanceof ImageView && imgPath != null
				&& !"".equals(imgPath)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PhotoActivity.class);
					// The full-size image path is passed to PhotoActivity as "photo_big".
					intent.putExtra("photo_big", imgPath);
					startActivity(intent);
				}
			});

		}

	}

	/**
	 * 当前用户头像显示
	 * 
	 * @param imgView
	 */
	public void setCircleHead(ImageView imgView) {
		// The parameter is already typed ImageView, so this test only rejects null; without a
		// network nothing is loaded.
		if (imgView instanceof ImageView && isNetworkAvailable()) {
			if (Globle.getInstance().getUserInfo().getHead_img() != null
					&& !""
							.equals(Globle.getInstance().getUserInfo()
									.getHead_img())) {
				// The stored head path is relative and is prefixed with the server base.
				Globle.imgLoad.displayImage(HttpUrls.base()
						+ Globle.getInstance().getUserInfo().getHead_img(),
						imgView, Globle.dioHead);
			}
		}
	}

	/**
	 * 网络图片显示
	 * 
	 * @param imgView
	 */
	public void setImageSRC(ImageView imgView, String path) {
		if (imgView instanceof ImageView && isNetworkAvailable()) {
			// A null or empty path leaves the view's current image unchanged.
			if (path != null && !"".equals(path)) {
				Globle.imgLoad.displayImage(HttpUrls.base() + path, imgView,
						Globle.dioHead);
			}
		}
	}
}
