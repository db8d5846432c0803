/*
 * Shows each NewsCenter item as a list row by handing its id, title, desc and img to getRowView
 * from AbstractBaseAdapter, together with the recycled convertView and the parent.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.model.NewsCenter;

import java.util.ArrayList;

/**
 * 资讯列表的行
 */
public class NewsAdapter extends AbstractBaseAdapter<NewsCenter> {

	public NewsAdapter(Context ctx, ArrayList<NewsCenter> bean) {
		super(ctx, bean);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsCenter news = getItem(position);
		// getItem gives the item at this position; a null item would fail here before any row is
		// built.
		return getRowView(convertView, parent, news.id, news.title, news.desc, news.img);
	}
}
