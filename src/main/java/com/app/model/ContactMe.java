/*
 * Holds the contact record read from one JSON object. newInstance copies nine keys into the fields
 * of the same names, and optString turns any missing key into "" rather than null.
 */
package com.app.model;

import org.json.JSONObject;

/**
 * 联系我们
 */
public class ContactMe {
	public String companyName;
	public String linkAddress;
	public String companyUrl;
	public String mobileUrl;
	public String realName;
	public String vShangUrl;
	public String weiXinID;
	public String weiboUrl;
	public String mobile;

	/**
	 * json must not be null. A key given a number or boolean value comes back as its text, so
	 * every field is always a String.
	 */
	public static ContactMe newInstance(JSONObject json) {
		ContactMe contact = new ContactMe();
		contact.companyName = json.optString("companyName");
		contact.linkAddress = json.optString("linkAddress");
		contact.companyUrl = json.optString("companyUrl");
		contact.mobileUrl = json.optString("mobileUrl");
		contact.realName = json.optString("realName");
		contact.vShangUrl = json.optString("vShangUrl");
		contact.weiXinID = json.optString("weiXinID");
		contact.weiboUrl = json.optString("weiboUrl");
		contact.mobile = json.optString("mobile");
		return contact;
	}
}
