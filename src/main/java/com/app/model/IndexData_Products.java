/*
 * Holds one home page product, also used as a slider slide. newInstance reads title, desc, img and
 * the id under the key "infoID", and any missing key becomes "".
 */
package com.app.model;

import org.json.JSONObject;

/**
 * 首页产品, also a slide of the home slider
 */
public class IndexData_Products {
	public String infoID;
	public String title;
	public String desc;
	public String img;

	public static IndexData_Products newInstance(JSONObject json) {
		IndexData_Products product = new IndexData_Products();
		product.infoID = json.optString("infoID");
		product.title = json.optString("title");
		product.desc = json.optString("desc");
		product.img = json.optString("img");
		return product;
	}
}
