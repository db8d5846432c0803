/*
 * Holds one home page news item read from JSON. newInstance copies id, title, desc and img, and
 * optString gives "" for any key the object lacks.
 */
package com.app.model;

import org.json.JSONObject;

/**
 * 首页资讯
 */
public class IndexData_News {
	public String id;
	public String title;
	public String desc;
	public String img;

	public static IndexData_News newInstance(JSONObject json) {
		IndexData_News news = new IndexData_News();
		news.id = json.optString("id");
		news.title = json.optString("title");
		news.desc = json.optString("desc");
		news.img = json.optString("img");
		return news;
	}
}
