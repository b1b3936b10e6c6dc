/*
 * Callback a list row invokes on entry, passing view, ids, pic and two type codes.
 */
package com.hs8090.ssm.interf;

import android.view.View;

public interface OnListItemCtrl {
	void onEnterClick(View view, String uid, String yid, String pic, int ptype, int ptype_at);
}
