/*
 * Holds the home page's company block: the introduction text and the logo URL. newInstance reads
 * both from JSON, with "" for a missing key.
 */
package com.app.model;

import org.json.JSONObject;

/**
 * 首页公司简介
 */
public class IndexData_Company {
	public String introduction;
	/** URL of the logo picture */
	public String logo;

	public static IndexData_Company newInstance(JSONObject json) {
		IndexData_Company company = new IndexData_Company();
		company.introduction = json.optString("introduction");
		company.logo = json.optString("logo");
		return company;
	}
}
