/*
 * Holds one row of the news list. newInstance copies id, title, desc and img from a JSON object,
 * with "" in place of missing keys.
 */
package com.app.model;

import org.json.JSONObject;

/**
 * 资讯列表的一行
 */
public class NewsCenter {
	public String id;
	public String title;
	public String desc;
	public String img;

	public static NewsCenter newInstance(JSONObject json) {
		NewsCenter news = new NewsCenter();
		news.id = json.optString("id");
		news.title = json.optString("title");
		news.desc = json.optString("desc");
		news.img = json.optString("img");
		return news;
	}
}
