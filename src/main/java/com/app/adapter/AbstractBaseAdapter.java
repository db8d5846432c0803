/*
 * Base list adapter over a caller-supplied ArrayList, with one shared row binder. Subclasses
 * implement getView and can call getRowView, which inflates or recycles an index_list_item row,
 * fills its title, description and picture, and stores the record id on the row's ViewHolder.
 * addData and clearData change the list in place, then notify the view to redraw.
 */
package com.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.app.nongyongjixie.R;
import com.app.ui.EllipsizingTextView;
import com.app.uiHelper.ViewHolder;

import java.util.ArrayList;

public abstract class AbstractBaseAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mListItems;
	protected LayoutInflater mInflate;
	protected AQuery query;

	/**
	 * Stores the given list itself, not a copy; it must be non-null because getCount reads its
	 * size.
	 */
	public AbstractBaseAdapter(Context ctx,ArrayList<T> bean) {
		this.mInflate = LayoutInflater.from(ctx);
		this.query = new AQuery(ctx);
		this.mListItems = bean;
	}

	/**
	 * Null or empty input is ignored and no redraw is requested.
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
		return position;
	}

	public void clearData() {
		this.mListItems.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Fills one row (title, two-line description, picture) of the layout index_list_item, reusing
	 * convertView and its ViewHolder; the holder keeps the record's id for the row taps.
	 */
	protected View getRowView(View convertView, ViewGroup parent, String id, String title,
			String desc, String img) {
		ViewHolder holder;
		// Without a recycled row, a new one is inflated and its holder kept in the tag; a recycled
		// row brings its holder back.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.index_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_desc = (EllipsizingTextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(title);
		holder.tv_desc.setText(desc);
		holder.tv_desc.setMaxLines(2);
		// The literal text "null" is treated like a missing image URL, so the picture is hidden.
		if (TextUtils.isEmpty(img) || "null".equals(img)) {
			holder.iv_pic.setVisibility(View.GONE);
		} else {
			holder.iv_pic.setVisibility(View.VISIBLE);
			query.id(holder.iv_pic).image(img, true, true);
		}
		holder.id = id;
		return convertView;
	}

}
