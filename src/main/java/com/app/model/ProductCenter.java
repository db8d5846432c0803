/*
 * Holds one row of the product list. newInstanceWithStr reads id, title, desc and img from JSON,
 * turning each missing key into "" so the adapter never gets null text.
 */
package com.app.model;

import org.json.JSONObject;

/**
 * 产品列表的一行
 */
public class ProductCenter {
	public String id;
	public String title;
	public String desc;
	public String img;

	public static ProductCenter newInstanceWithStr(JSONObject json) {
		ProductCenter product = new ProductCenter();
		product.id = json.optString("id");
		product.title = json.optString("title");
		product.desc = json.optString("desc");
		product.img = json.optString("img");
		return product;
	}
}
