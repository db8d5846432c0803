/*
 * Shows a contact card fetched as JSON through AQuery into a file, parsed into a ContactMe model,
 * and written into text views, with a QR image of the mobile URL. With a network the request skips
 * the cache and downloads anew; without one it asks for the cached file. Both store the download
 * in the file cache, so an offline open shows the last successful copy. loadState records whether
 * parsing and filling succeeded, and onReload retries only while it is 0.
 */
package com.app.nongyongjixie;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.config.UrlConfig;
import com.app.model.ContactMe;
import com.app.uiHelper.NaviBarHelper;
import com.app.uiHelper.QRCodeEncoder;
import com.app.util.NetUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ContactMeActivity extends AbstractBaseActivity {
	private AQuery aquery; 
	private TextView tv_companyName;
	private TextView tv_linkAddress;
	private TextView tv_companyUrl;
	private TextView tv_mobileUrl;
	private TextView tv_realName;
	private TextView tv_vShangUrl;
	private TextView tv_weiXinID;
	private TextView tv_weiboUrl;
	private ImageView iv_logo;
	private TextView tv_mobile;
	/**
	 * Starts at 0 and becomes 1 only after the response has been parsed and shown without error.
	 */
	private int loadState;  //0：加载信息未完成;  1：加载信息完成
	
	@Override
	public void onCreate( Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me);
		new NaviBarHelper(this, 
				TickerApplication.getInstance().getResources().getString(R.string.navi_me));
		initView();
		aquery = new AQuery(this);
		loadOrHistoryData();
		
	}
 
    /**
     * Shows the spinner before the request; the callback hides it again whatever the result.
     */
    protected void  loadOrHistoryData(){ 
    	progressBar.setVisibility(View.VISIBLE);
    	if(NetUtils.isNetworkAvailable(this)){
			aquery.ajax(UrlConfig.getInstance().getContactmeUrl(), 
					null, 
					File.class, 
					new AjaxCallback<File>(){
				@Override
				public void callback(String url, File object,
						AjaxStatus status) {
			         loadOrHistoryData(url, object, status);
				}		
			}.refresh(true).fileCache(true));
		}else{
			aquery.ajax(UrlConfig.getInstance().getContactmeUrl(), 
					null, 
					File.class, 
					new AjaxCallback<File>(){
				@Override
				public void callback(String url, File object,
						AjaxStatus status) {
					loadOrHistoryData(url, object, status);
				}		
			}.refresh(false).fileCache(true));
		}
    }
	
    protected void loadOrHistoryData(String url, File file, AjaxStatus status){
    	progressBar.setVisibility(View.GONE);
    	// Reset first so that any failure below, in parsing or in filling the views, leaves the
    	// screen marked as not loaded and onReload will retry.
    	loadState = 0;
    	if(status.getCode() == 200){ 
    		FileInputStream fis = null;
    		InputStreamReader isr = null;
    		BufferedReader br = null;
    		try{
    			fis = new FileInputStream(file);
    			isr = new InputStreamReader(fis);
    			br = new BufferedReader(isr,1024);  
    			
    			String line = "";
			     StringBuilder sb = new StringBuilder();
			     // Lines are joined without separators; JSON treats line breaks between tokens as
			     // whitespace, so the parsed result is the same.
			     for (line = br.readLine(); line != null; line = br.readLine()) {
			      sb.append(line);
			     }    			
			     String result = sb.toString();
			     JSONObject root = new JSONObject(result);
	    		 ContactMe model = ContactMe.newInstance(root);
	    		 this.fillView(model); 
	    		 loadState = 1;
			}catch(Exception e){
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}finally{
				// Closes the reader chain from the outside in; an IOException while closing is
				// only logged.
				try{
					if(br != null){
						br.close();
					}
					if(isr != null){
						isr.close();
					}
					if(fis != null){
						fis.close();  
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
    	}else{ 
    		// Any status other than 200, such as a failed fetch with no cached copy, shows the tip
    		// and leaves loadState at 0.
    		Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
     	} 
    	 
    }
	
	private void initView(){
		tv_companyName = (TextView)findViewById(R.id.tv_companyName);
		tv_linkAddress = (TextView)findViewById(R.id.tv_linkAddress);
		tv_companyUrl =(TextView) findViewById(R.id.tv_companyUrl);
		tv_mobileUrl =(TextView) findViewById(R.id.tv_mobileUrl);
		tv_mobile =(TextView) findViewById(R.id.tv_mobile);
		tv_realName = (TextView)findViewById(R.id.tv_realName);
		tv_vShangUrl = (TextView)findViewById(R.id.tv_vShangUrl);
		tv_weiXinID = (TextView)findViewById(R.id.tv_weiXinID);
		tv_weiboUrl = (TextView)findViewById(R.id.tv_weiboUrl);
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
	}
	
	private void fillView(ContactMe model){
		tv_companyName.setText(model.companyName);
		tv_linkAddress.setText(model.linkAddress);  
		// The two URLs become tappable links; the other fields are set as plain text.
		setTextLink(model.companyUrl, tv_companyUrl); 
		setTextLink(model.mobileUrl, tv_mobileUrl); 
		tv_realName.setText(model.realName);
		tv_vShangUrl.setText( model.vShangUrl);
		tv_weiXinID.setText(model.weiXinID);
		tv_weiboUrl.setText(model.weiboUrl);
		tv_mobile.setText(model.mobile);
		try {
			// Encodes mobileUrl as a QR_CODE bitmap; the logo view changes only when a bitmap
			// comes back, and a WriterException leaves it as it was.
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(150, model.mobileUrl, BarcodeFormat.QR_CODE);
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			if(bitmap != null){
				iv_logo.setImageBitmap(bitmap);
			}	
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces the base onReload without calling it, since loadOrHistoryData shows the spinner
	 * itself. With no network the tip is shown and, if nothing has loaded yet, the cached copy is
	 * still requested.
	 */
	public void onReload(TabHost host){
		if(!NetUtils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.tip_click_navi, Toast.LENGTH_SHORT).show();
		}
		
  		if(loadState == 0){
			this.loadOrHistoryData();
		}
		
	}

	/**
	 * Does nothing when either argument is null. The URLSpan covers the whole text, and
	 * LinkMovementMethod must be set for taps on it to open the link.
	 */
	public static final void setTextLink(String url, TextView textView){
		if(url == null || textView == null) return; 
		SpannableString sp = new SpannableString(url);
		sp.setSpan(new URLSpan(url), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new BackgroundColorSpan(0x3399), 0, url.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(sp);	
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
