/*
 * Callback a list item invokes to request deletion, with view, URL and ptype.
 */
package com.hs8090.ssm.interf;

import android.view.View;

public interface OnDelMyItem {
	void onDelClick(View view, String url, int ptype);
}
