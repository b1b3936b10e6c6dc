/*
 * Shows a shop's address as a point on a map. onCreate calls initView, which reads a
 * HomeUserEntity from the launching intent, sets up the map view and, when an entity is present,
 * sends its address and city to the geocoding search. The success callback zooms in, animates the
 * camera to the returned coordinates and drops a default marker there. A failure, a null response
 * or a response without a result leaves the map untouched. The pause, resume and destroy overrides
 * forward to the map view, which initView must have assigned first.
 */
package com.hs8090.ssm.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.HomeUserEntity;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.map.CancelableCallback;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;

import org.apache.http.Header;

public class MapDisplayAct extends BaseDialogAct{
	
	private static final String TAG="com.hs8090.ssm.ui.MapDisplayAct"; 
	 MapView mMapView=null;
	 private double lat=0.0;
	 private double lng=0.0;
	 private HomeUserEntity entity;
	 /**
	  * Created only when an entity arrives with the intent, so it stays null when no search is
	  * made.
	  */
	 TencentSearch mSearch = null;

	@Override
	public int getLayoutId() {
		return R.layout.act_map;
	}

	@Override
	public void onLeftClick() {
		finish();
		
	}

	@Override
	public void onRightClick() {
		
	}

	@Override
	public void confRsult(Message msg) {
		
	}

	@Override
	public void switchImage(int index) {
		
	}

	@Override
	public void backClick(View view) {
		
	}
    private void initView(Bundle savedInstanceState){
    	setActionBGDraw(R.drawable.actionbar);
    	setTitleMSG("店铺定位");
    	// The extra is keyed by HomeShopActivity's class name; when it is absent the entity is
    	// null, no search runs and the map keeps its default view.
    	entity = (HomeUserEntity)getIntent().getSerializableExtra(HomeShopActivity.class.getName());
    	 mMapView = (MapView)findViewById(R.id.bmapView);
    	 // The map view must receive onCreate with the saved state before any controller or marker
    	 // call.
    	 mMapView.onCreate(savedInstanceState);
         if(entity != null){
        	    final String address = entity.getAddr();
        	    final String region = entity.getCity();
        	    mSearch = new TencentSearch(mContext);
        	
        	    // The city is passed as the region so the address is resolved within that city.
        	    Address2GeoParam param = new Address2GeoParam().address(address).region(region);
        	    // The search answers asynchronously; the map is only changed inside this callback.
        	    mSearch.address2geo(param, new HttpResponseListener() {
      			@Override
      			public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
      				if (arg2==null) {
      					return;
      				}
      				new PolylineOptions();
      				Address2GeoResultObject oj = (Address2GeoResultObject)arg2;
      				String result = "地址转坐标：" + "地址:" + address + "  region:" + region + "\n\n";
      				if (oj.result != null) {
      					Log.v("demo", "location:" + oj.result.location.toString());
      					result += oj.result.location.toString();
      				}
      				
      				Log.w(TAG, " result = "+result);
      				// no location found for the address
      				if (oj.result == null) {
      					return;
      				}
      				
      				GeoPoint base = new GeoPoint((int) (oj.result.location.lat), (int) (oj.result.location.lng ));
      				// Unlike the GeoPoint above, the LatLng keeps the full fractional degrees, and
      				// it is the value used for the camera and the marker.
      				LatLng ll = new LatLng( oj.result.location.lat, oj.result.location.lng);
      			
      				Drawable mMarker = getResources().getDrawable(R.drawable.z1_icon);
      				BitmapFactory.decodeResource(getResources(), R.drawable.z1_icon);
      				OverlayItem mOverlayItem = new OverlayItem(base, "", "",  mMarker);
      				mOverlayItem.setDragable(false);

      				// Zoom is set before the animation so the camera arrives already at level 18.
      				mMapView.getController().setZoom(18);
      				// The camera pans to the point over 500 ms; neither the finish nor the cancel
      				// callback does anything.
      				mMapView.getController().animateTo(ll, 500L, new CancelableCallback() {

      					@Override
      					public void onFinish() {

      					}

      					@Override
      					public void onCancel() {

      					}

      				});
      				// An anchor of (0.5, 0.5) centres the icon on the point rather than placing
      				// its bottom edge there.
      				mMapView.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).draggable(false).icon(BitmapDescriptorFactory.defaultMarker()).position(ll));

      			}

      			@Override
      			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
      			}
      		});
         }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(savedInstanceState);
	}
	@Override
	protected void onPause() {
	    // The map view is paused before the activity's own pause and resumed before the activity's
	    // own resume.
	    mMapView.onPause();
	    super.onPause();
	}
	@Override
	protected void onResume() {
	    mMapView.onResume();
	    super.onResume();
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Runs after super.onDestroy, so the map view is released last.
	    mMapView.onDestroy();
	}

}
