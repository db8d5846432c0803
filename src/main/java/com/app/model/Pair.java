package com.app.model;

/**
 * Two strings that belong together: a picture's small and large URL, or an attribute's name and
 * value.
 */
public class Pair {
	public String first;
	public String second;

	/**
	 * Values are kept as given; Product fills them from optString.
	 */
	public Pair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
