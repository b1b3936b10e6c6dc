// Stand-in for the Tencent 2D map SDK (com.tencent.tencentmap.mapsdk.map): told when a camera
// animation of MapController.animateTo ends or is cancelled.
package com.tencent.tencentmap.mapsdk.map;

public interface CancelableCallback {

	void onFinish();

	void onCancel();
}
