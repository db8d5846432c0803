/*
 * Shows each ProductCenter item as a list row by passing its id, title, desc and img to getRowView
 * from AbstractBaseAdapter. It works the same way as NewsAdapter, but for products.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.model.ProductCenter;

import java.util.ArrayList;

/**
 * 产品列表的行
 */
public class ProductsAdapter extends AbstractBaseAdapter<ProductCenter> {

	public ProductsAdapter(Context ctx, ArrayList<ProductCenter> bean) {
		super(ctx, bean);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductCenter product = getItem(position);
		// The four values go in the same order as in NewsAdapter, so one row layout serves both
		// lists.
		return getRowView(convertView, parent, product.id, product.title, product.desc, product.img);
	}
}
