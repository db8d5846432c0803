package com.app.model;

import org.json.JSONObject;

/**
 * 资讯详情; every field is "" rather than null when the JSON lacks it.
 */
public class News {
	public String tit;
	/** the article as HTML */
	public String text;
	/** URL of the article's picture */
	public String iurl;

	/**
	 * json must not be null; the result never is.
	 */
	public static News newInstance(JSONObject json) {
		News news = new News();
		news.tit = json.optString("tit");
		news.text = json.optString("text");
		news.iurl = json.optString("iurl");
		return news;
	}
}
