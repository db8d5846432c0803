package com.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one for each item of the list; the subclass makes the page views in
 * instantiateItem.
 */
public abstract class ImageBasePagerAdapter<T> extends PagerAdapter {
	protected Context mContext;
	protected List<T> mResources;

	public ImageBasePagerAdapter(Context context, List<T> resources) {
		this.mContext = context;
		this.mResources = resources;
	}

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards so the pager sees
	 * the new count.
	 */
	public void setData(List<T> resources) {
		this.mResources = resources;
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own view, so instantiateItem must return the view it added.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
