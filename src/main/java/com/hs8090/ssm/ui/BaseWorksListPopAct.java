/*
 * Base activity with a drop-down category menu. popShowTypeChoose creates the popup once, then on
 * every call finds five category TextViews, shows the popup under the anchor, and binds listeners.
 * Each listener passes a category code to the abstract chooseWorkType and dismisses the popup.
 * setTabText maps the same codes to tab labels.
 */
package com.hs8090.ssm.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hs8090.ssm.R;

public abstract class BaseWorksListPopAct extends BaseDialogAct {

	
	 /**
		 * 标签POP
		 */
		public PopupWindow popListChoose = null; // 列表顶部的菜单
		private ViewGroup popParentLayout;
		private View viewpop = null;

		public void popShowTypeChoose(View parent) {
			// Only the first call builds the popup; later calls reuse viewpop and popParentLayout.
			if (popListChoose == null){
				popListChoose = new PopupWindow(mContext);
				
				viewpop = LayoutInflater.from(mContext).inflate(
						R.layout.view_pop_tab_cate, null);
				
				popListChoose
				.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		popListChoose
				.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体的布局
		popListChoose.setContentView(viewpop);

		// A background drawable is set so the focusable, outside-touchable popup can be dismissed
		// by touching outside it.
		popListChoose.setBackgroundDrawable(new BitmapDrawable());
		popListChoose.setFocusable(true);

		popListChoose.setOutsideTouchable(true);

		// 设置弹出窗体动画效果
		popListChoose.setAnimationStyle(R.style.AnimTop);

		popParentLayout = (ViewGroup) viewpop
				.findViewById(R.id.layout_pop_tab);

		}
			
			
			
			
			// The views are looked up and their listeners reattached on every call, replacing the
			// previous ones.
			TextView tv_limit = (TextView) popParentLayout
					.findViewById(R.id.tv_limit);
			
			TextView tv_MeiFa = (TextView) popParentLayout
					.findViewById(R.id.tv_MeiFa);
			TextView tv_MeiJia = (TextView) popParentLayout
					.findViewById(R.id.tv_MeiJia);
			TextView tv_MeiRong = (TextView) popParentLayout
					.findViewById(R.id.tv_MeiRong);
			TextView tv_HuaZhuang = (TextView) popParentLayout
					.findViewById(R.id.tv_HuaZhuang);
			TextView view = (TextView) popParentLayout
					.findViewById(R.id.tv_enter);

		
			

			popListChoose.showAsDropDown(parent);
			
			

			// A tap on the popup's background dismisses it without choosing a category.
			popParentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popListChoose.dismiss();
					popParentLayout.clearAnimation();
				}
			});

			// Codes passed on: tv_limit 0, tv_MeiRong 1, tv_MeiFa 2, tv_MeiJia 3, tv_HuaZhuang 4,
			// matching setTabText.
			tv_limit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					chooseWorkType(v, 0);

					popListChoose.dismiss();
					popParentLayout.clearAnimation();
				}
			});
			tv_MeiFa.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseWorkType(v, 2);
					popListChoose.dismiss();
					popParentLayout.clearAnimation();
				}
			});
			tv_MeiJia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseWorkType(v, 3);
					popListChoose.dismiss();
					popParentLayout.clearAnimation();
				}
			});
			tv_MeiRong.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseWorkType(v, 1);
					popListChoose.dismiss();
					popParentLayout.clearAnimation();
				}
			});
			tv_HuaZhuang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseWorkType(v, 4);
					popListChoose.dismiss();
					popParentLayout.clearAnimation();
				}
			});
		

		}

		public abstract void chooseWorkType(View v, int pos);
		
		/**
		 * Set tab text.
		 *
		 * @param tv
		 *            the view showing the tab text
		 * @param type
		 *            the work type
		 */
		public void setTabText(TextView tv, int type) {

			// Any type outside 0 to 4 leaves the tab text unchanged.
			if (type == 0) {
				tv.setText("全部");
			} else if (1 == type) {
				tv.setText("美容SPA");
			} else if (2 == type) {
				tv.setText("美发造型");
			} else if (3 == type) {
				tv.setText("美甲美睫");
			} else if (4 == type) {
				tv.setText("美妆设计");
			}

		}
}
