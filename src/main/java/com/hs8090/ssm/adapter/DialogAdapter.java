/*
 * Backs a list inside a dialog with plain text rows built in code; tapping a row copies that
 * string into the caller's TextView and dismisses the dialog. The adapter holds the caller's
 * array, TextView and dialog, and reads the array on every call.
 */
package com.hs8090.ssm.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表对话框的适配器: 点击一行，把该项文字填入 tv 并关闭对话框
 */
public class DialogAdapter extends BaseAdapter {

	private Context context;
	private String[] arr;
	private TextView tv;
	private Dialog dialog;

	public DialogAdapter(Context context, String[] arr, TextView tv, Dialog dialog) {
		this.context = context;
		this.arr = arr;
		this.tv = tv;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return arr.length;
	}

	@Override
	public Object getItem(int position) {
		return arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			// 46dp converted to pixels for the screen, e.g. 92 px at density 2.0.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, context.getResources().getDisplayMetrics());
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
			row.setGravity(Gravity.CENTER);
			row.setTextColor(Color.parseColor("#333333"));
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		row.setText(arr[position]);
		// A new listener is set on every call, because a recycled row may now show a different
		// position than the one it was built for.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.setText(arr[position]);
				dialog.dismiss();
			}
		});
		return row;
	}
}
