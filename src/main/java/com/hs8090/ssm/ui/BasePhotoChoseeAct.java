/*
 * Base activity for choosing images. InitPOP builds a bottom popup that offers camera capture or
 * the AlbumActivity picker. A camera shot stores its path in mCurrentPhotoPath, which setPic later
 * decodes at a size fitted to a view. Album picks go into the shared static Bimp.tempSelectBitmap
 * list, which getImagePath reads and onDestroy clears.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hs8090.ssm.R;
import com.hs8090.utils.AlbumActivity;
import com.hs8090.utils.AlbumStorageDirFactory;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FroyoAlbumDirFactory;
import com.hs8090.utils.PhotoUtilsYH;
import com.hs8090.utils.PublicWay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BasePhotoChoseeAct extends BaseDialogAct{
	public  static final int TAKE_PHOTO = 222;
	public static final int TAKE_PICTURE = 424;
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	public PopupWindow pop = null;
	private LinearLayout ll_popup;
	public static Bitmap bimap;
	/**
	 * isOnePic_YES (0) selects single-picture mode in InitPOP; any other value, such as
	 * isOnePic_NO (1), selects multi-picture mode.
	 */
	public static int isOnePic=0,
	isOnePic_YES=0,
	isOnePic_NO=1;

	public String mCurrentPhotoPath;
	private String prefix = "ssm";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	/**
	 * Each call creates a new popup and content view; the caller must show pop.
	 */
	public void InitPOP(final int isOnePic) {//初始化一个图片option
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		pop = new PopupWindow(mContext);
		
		View view = getLayoutInflater().inflate(R.layout.view_pic_choose, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.setAnimationStyle(R.style.AnimBottom);
		
	     RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		 ViewGroup btnCamera = (ViewGroup) view.findViewById(R.id.layout_camera);
		 ViewGroup btnPhoto = (ViewGroup) view.findViewById(R.id.layout_gallay);
		 parent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
		
		 
		 btnCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The returned path is kept so setPic can decode the captured photo later.
					mCurrentPhotoPath = PhotoUtilsYH.photo(mContext, mAlbumStorageDirFactory);
					pop.dismiss();
					ll_popup.clearAnimation();
					
				}
			});
		 
		 btnPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// Compares against the isOnePic argument. Single mode clears earlier
					// selections and sets PublicWay.num to 1; otherwise it is set to 9. Either way
					// AlbumActivity then starts with request code TAKE_PHOTO.
					if (isOnePic==isOnePic_YES) {
						Bimp.tempSelectBitmap.clear();
						PublicWay.num=1;
					}else {
						PublicWay.num=9;
					}
					
					Intent intent = new Intent(mContext, AlbumActivity.class);
					startActivityForResult(intent,TAKE_PHOTO);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
		
		
	}
	
	/**
	 * Returns paths in the same order as Bimp.tempSelectBitmap; an empty selection gives an empty
	 * list.
	 */
	public List<String> getImagePath(){
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			String path = Bimp.tempSelectBitmap.get(i).getImagePath();
			files.add(path);
			
		}
		
		return files;
	}
	
	/**
	 * 按视图尺寸缩放解码 mCurrentPhotoPath 的图片
	 * 
	 * @param v
	 * @return
	 */
	
	public Bitmap setPic(View v) {
		// 获得该视图(View)的尺寸
		int targetW = v.getWidth();
		int targetH = v.getHeight();

		// 得到这个文件的尺寸
		// 根据filePath 将文件的内容读入到一个Bitmap中
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// 找到目标View的尺寸和图片尺寸的比例
		// 将bitmap缩放为目标view那么大并且保持原始的长宽比，以便bitmap适合在这个view里面
		int scaleFactor = 1;
		// If the view is not yet laid out (size 0), the factor stays 1. Otherwise, for example, a
		// 4000x3000 photo and an 800x600 view give min(5, 5) = 5.
		if (targetW > 0 && targetH > 0) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}

		// 把位图扩展到View大小 压缩变小
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		// 解码文件成bitmap（内存）
		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

		return bitmap;

	}
	/**

	 * 产生新图片的名称

	 * @return

	 */

	public String newFileName() {

		// Names take the form ssm_ plus a timestamp to the second plus .jpg, so two calls within
		// the same second return the same name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

		String timeStamp = format.format(new Date());

		String imageFileName = prefix + "_" + timeStamp + JPEG_FILE_SUFFIX;

		return imageFileName;

	}
	
	
	@Override
	protected void onDestroy() {
		
		// Clears the static selection before super.onDestroy so the next screen starts with
		// nothing selected.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
}
