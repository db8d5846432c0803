/*
 * Holds a product's detail record. newInstanceWithStr reads the title and HTML description, then
 * turns two JSON arrays into lists of Pair through pairs(). The pictures become small/large URL
 * pairs and the attributes become name/value pairs.
 */
package com.app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class Product {
	public String title;
	/** the description as HTML */
	public String desc;
	/**
	 * Both lists start out empty and are only ever replaced by the result of pairs(), so the
	 * getters never return null.
	 */
	private List<Pair> infoImgs = new ArrayList<Pair>();
	private List<Pair> infoAttrs = new ArrayList<Pair>();

	public static Product newInstanceWithStr(JSONObject json) {
		Product product = new Product();
		product.title = json.optString("title");
		product.desc = json.optString("desc");
		product.infoImgs = pairs(json.optJSONArray("infoImgs"), "small", "large");
		product.infoAttrs = pairs(json.optJSONArray("infoAttrs"), "name", "value");
		return product;
	}

	/**
	 * A missing array gives an empty list, and entries that are not objects are skipped. For
	 * example [{"name":"品牌","value":"大疆"}, 5] yields one Pair("品牌","大疆"), and the 5 is dropped.
	 */
	private static List<Pair> pairs(JSONArray array, String firstKey, String secondKey) {
		List<Pair> list = new ArrayList<Pair>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(new Pair(item.optString(firstKey), item.optString(secondKey)));
			}
		}
		return list;
	}

	/** pairs of small and large picture URL */
	public List<Pair> getInfoImgs() {
		return infoImgs;
	}

	/** pairs of attribute name and value */
	public List<Pair> getInfoAttrs() {
		return infoAttrs;
	}
}
