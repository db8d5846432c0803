package com.app.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemShown;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Not given attrs: those belong to this widget (its android:id among them).
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// An empty list, or one without an adapter, counts as at its top and can always be pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = list.getChildAt(0);
		// Also needs the first row to be fully shown, not scrolled partly off; no child counts as
		// the top.
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Calls the listener once each time the last data row (the last row before any footer views)
	 * comes into view; it is called again only after that row has left the view.
	 */
	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
		lastItemShown = false;
		// Replaces any scroll listener set on the ListView before.
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Footer rows are not data: 20 rows with 1 footer give dataEnd 19.
				int dataEnd = totalItemCount - getRefreshableView().getFooterViewsCount();
				boolean shown = dataEnd > 0 && firstVisibleItem + visibleItemCount >= dataEnd;
				if (shown && !lastItemShown && onLastItemVisibleListener != null) {
					lastItemShown = true;
					onLastItemVisibleListener.onLastItemVisible();
				}
				// Cleared once the last row leaves the view, so the next time it appears calls
				// again.
				lastItemShown = shown;
			}
		});
	}
}
