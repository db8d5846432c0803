package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

public abstract class AbstractBaseAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mListItems;
	protected LayoutInflater mInflate;
	protected AQuery query;

	/**
	 * Keeps the caller's list itself, so later changes made through this adapter also change that
	 * list.
	 */
	public AbstractBaseAdapter(Context ctx,ArrayList<T> bean) {
		this.mInflate = LayoutInflater.from(ctx);
		this.query = new AQuery(ctx);
		this.mListItems = bean;
	}

	/**
	 * Null or empty input is ignored and no refresh is triggered; otherwise items are appended at
	 * the end.
	 */
	public void addData(ArrayList<T> bean) {
		if (bean != null && bean.size() > 0) {
			mListItems.addAll(bean);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public T getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when items shift.
		return position;
	}

	public void clearData() {
		this.mListItems.clear();
		this.notifyDataSetChanged();
	}

}
