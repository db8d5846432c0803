/*
 * Shows every item view an adapter produces as direct children of this layout, with a divider view
 * between consecutive items. setAdapter moves the data-set observer from the old adapter to the
 * new one and rebuilds. The observer rebuilds the children on every adapter change, and setting a
 * click listener also rebuilds so that each item gets it.
 */
package com.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.app.nongyongjixie.R;

public class ExpandLinearLayout extends LinearLayout {
	private BaseAdapter adapter;
	private int divider;
	private int divideHeight;

	private OnClickListener onItemClickListener;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			ExpandLinearLayout.this.notifyDataSetChanged();
		}
	};

	public ExpandLinearLayout(Context context) {
		super(context);
		initWithStyle(context, null);
	}

	public ExpandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithStyle(context, attrs);
	}

	private void initWithStyle(Context context, AttributeSet attrs) {
		// Attributes are read from the TextWrapImageView styleable. When unset, the divider falls
		// back to region_divider and its height to 1 pixel, truncated to an int.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextWrapImageView);
		// index 0: divider drawable, index 1: divider height
		divider = a.getResourceId(0,
				R.drawable.region_divider);
		divideHeight = (int) a.getDimension(
				1, 1);
		a.recycle();
	}

	public void setAdapter(BaseAdapter adapter) {

		// Unhooking the old adapter stops its later changes from rebuilding this layout.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		notifyDataSetChanged();
		adapter.registerDataSetObserver(observer);
	}

	/**
	 * Each rebuild clears all children and then adds n items and n-1 dividers, so 3 items give 5
	 * children. Passing null as the convert view makes the adapter create fresh item views every
	 * time.
	 */
	private void notifyDataSetChanged() {
		removeAllViews();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final View root = adapter.getView(i, null, ExpandLinearLayout.this);
			if (onItemClickListener != null) {
				root.setOnClickListener(onItemClickListener);
			}
			addView(root);
			// The last item gets no divider after it.
			if (i != adapter.getCount() - 1) {
				View div = new View(getContext());
				div.setBackgroundResource(divider);
				LinearLayout.LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, divideHeight);
				addView(div, params);
			}
		}
	}

	public void setOnItemClickListener(OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		// Items already laid out get the listener too.
		notifyDataSetChanged();
	}
}
