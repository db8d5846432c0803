/*
 * Shows one image whose URL comes in the IMG_URL intent extra, loaded through AQuery with memory
 * and file caching and no_photo as the fallback. The callback hides the base spinner and shows a
 * toast if the load fails. The right navigation button saves the displayed bitmap as a JPEG in a
 * folder named after the package on external storage.
 */
package com.app.nongyongjixie;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.app.uiHelper.NaviBarHelper;

import java.io.File;
import java.io.FileOutputStream;

public class ImageActivity extends AbstractBaseActivity {
	public static final String IMG_URL = "img_url";
	
	private String imgUrl;
	private ImageView mImageView;
	private String packageName;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
		imgUrl = getIntent().getStringExtra(IMG_URL);
		// With no URL there is nothing to show, so the activity closes before any layout is set.
		if(TextUtils.isEmpty(imgUrl)){
			finish();
			return;
		}
		
		setContentView(R.layout.image_detail); 
		mImageView = (ImageView) findViewById(R.id.touchImg);
		AQuery imageLoader = new AQuery(this); 
		// The two true flags turn on memory and file caching, so reopening the same URL can skip
		// the network.
		imageLoader.id(mImageView).image(imgUrl,true, true, 0, R.drawable.no_photo, new BitmapAjaxCallback(){
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
				progressBar.setVisibility(View.GONE);
				if(status.getCode() == 200 && bm != null){
					mImageView.setImageBitmap(bm);
				}else{
					Toast.makeText(ImageActivity.this, "图片加载异常！", Toast.LENGTH_SHORT).show();
				}		
			}		
		});
		String title = this.getString(R.string.image_detail);
		NaviBarHelper naviBarHelper = new NaviBarHelper(this, title);
		naviBarHelper.showLeft();
		naviBarHelper.showRight();
		naviBarHelper.setListener(this);  
		packageName = this.getPackageName();		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The right_out exit animation is applied on every pause, not only when the activity
		// finishes.
		this.overridePendingTransition(0, R.anim.right_out);
	}
	
	/**
	 * Saves only when external storage is mounted, creating the folder if needed.
	 */
	public void onRightClick(View v){	
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdcardDir =Environment.getExternalStorageDirectory();
			File myDir = new File(sdcardDir,packageName);
			if(!myDir.exists()){
				myDir.mkdirs();
			}	
			// The name comes from the current time in milliseconds, so each save makes a new file
			// rather than overwriting.
			File saveFile = new File(myDir, System.currentTimeMillis()+".jpg");
			BitmapDrawable drawable = (BitmapDrawable)mImageView.getDrawable();
			try {
				// The stream is closed in finally even if compress throws, and any failure shows
				// the save-failed toast.
				FileOutputStream outStream = new FileOutputStream(saveFile); 
				try {
					drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				} finally {
					outStream.close();
				}
				Toast.makeText(ImageActivity.this, R.string.image_save_succ, Toast.LENGTH_SHORT).show();	
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(ImageActivity.this, R.string.image_save_fail, Toast.LENGTH_SHORT).show();	
			} 
			
		}else{
			Toast.makeText(ImageActivity.this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();	
		}
	}
	
	 
}
