/*
 * Singleton with the server endpoint URLs, an HTML page template and buildUrl for adding query
 * parameters; the home and contact URLs are completed at call time from string resources.
 */
package com.app.config;

import com.app.nongyongjixie.R;
import com.app.nongyongjixie.TickerApplication;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class UrlConfig {
	/**
	 * Ends with the cname parameter, so getIndexUrl appends the app_keyword resource as its value.
	 */
	public static final String INDEX_URL = "http://m.portal.example/UserControl/homepagedata.ashx?cname=";
	public String getIndexUrl(){
		return INDEX_URL + getKeyword();
	}
	
	public static final String INFOS_URL = "http://www.portal.example/space/interface/searchInfosByKw.php?";
	public String getInfosUrl(){
		return INFOS_URL;
	}
	
	public static final String INFO_URL = "http://www.portal.example/space/interface/getInfoById.php?";
	public String getInfoUrl(){
		return INFO_URL;
	}
	
	public static final String PRODUCTS_URL = "http://www.portal.example/np/mobile?";
	public String getProductsUrl(){
		return PRODUCTS_URL;
	}
	
	public static final String PRODUCT_INFO_URL = "http://www.portal.example/np/mobile?";
	public String getProductInfoUrl(){
		return PRODUCT_INFO_URL;
	}

	public static final String CONTACTME_URL = "http://uid.portal.example/SOAWeb/handler.aspx?apikey=YOUR_API_KEY&method=people.get&type=m";
	public String getContactmeUrl(){
		// The base already carries a query string, so the ig resource is added as another &userid
		// parameter.
		return CONTACTME_URL+ "&userid=" +getIgid();
	}
	
	/**
	 * Appends key=value& per entry in the map's iteration order, then 1=1 to close the trailing &;
	 * e.g. {kw=tractor} on INFOS_URL gives ...searchInfosByKw.php?kw=tractor&1=1, and an empty map
	 * just adds 1=1.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		Iterator<Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> e = it.next();
			sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
		}
		sb.append("1=1");
		return sb.toString();
	}

	private static UrlConfig instance = null;

	private UrlConfig() {
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static UrlConfig getInstance() {
		if (instance == null) {
			instance = new UrlConfig();
		}
		return instance;
	}

	/**
	 * The %title% token appears twice, in the title tag and the h1, while %text% sits inside the
	 * body.
	 */
	public static final String NEWS_DETAIL = "<html>" 
	+ "<head>"
	+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
	+ "<meta name=\"viewport\" content=\"width=device-width,inital-scale=1.0,maximum-scale=1.5,user-scalable=yes;\" />"
	+ "<title>%title%</title>" + "<style>"
	+ "body{padding:10px;padding-bottom:20px;}" 
	+ "img {max-width: 90%}"
	+ "h1 {font-size: 26px; text-align: left;}" 
	+ "p {text-indent: 0em;}"
	+ "</style>" 
	+ "</head>" 
	+ "<body>" 
	+ "<h1>%title%</h1>" 
	+ "%text%"
	+ "</body>" 
	+ "</html>";


	
	public  String getKeyword() {
		return TickerApplication.getInstance().getResources().getString(R.string.app_keyword);
	}
	
	public  String getIgid() {
		return TickerApplication.getInstance().getResources().getString(R.string.ig);
	}

}
