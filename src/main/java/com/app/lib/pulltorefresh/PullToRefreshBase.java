package com.app.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.nongyongjixie.R;

/**
 * Vertical layout with a text header above a refreshable view. While idle the header is hidden by a
 * negative top padding; a downward drag with the view at its top reveals it, and releasing past the
 * header's height starts a refresh. State changes happen synchronously, without animations.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;
	private int state = STATE_IDLE;
	private boolean dragging;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// 60dp rounded to whole pixels, e.g. density 2 gives 120 px; the header keeps this height.
		headerHeight = (int) (60 * density + 0.5f);
		int pad = (int) (10 * density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(pad, pad, pad, pad);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1: the wrapped view takes all the space below the header.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// Hides the header with a top padding of -headerHeight before the first layout.
		reset();
	}

	/** Creates the wrapped view. Called from the constructor, so it must not rely on subclass fields. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view is scrolled to its top, so a downward drag should pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Hides the header and returns to idle. */
	public void onRefreshComplete() {
		dragging = false;
		reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// The down is never intercepted, so the child still gets it; a move may take the
			// gesture later.
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return handleMove(ev.getY());
		default:
			// Once dragging, the rest of the gesture goes to onTouchEvent.
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch; claim it so the moves arrive here.
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			return handleMove(ev.getY());
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				finishPull();
				return true;
			}
			return false;
		default:
			return dragging;
		}
	}

	private boolean handleMove(float y) {
		if (!dragging) {
			// No new pull while refreshing; only onRefreshComplete leaves that state.
			if (state == STATE_REFRESHING) {
				return false;
			}
			if (!isReadyForPull()) {
				// Measure the pull from where the view reached its top.
				downY = y;
				return false;
			}
			// Only a downward move past the touch slop starts a pull; upward moves and small
			// jitters stay with the child.
			if (y - downY <= touchSlop) {
				return false;
			}
			dragging = true;
		}
		// Half of the finger's travel, so the header follows with some friction.
		int pulled = Math.max(0, (int) (y - downY) / 2);
		setHeaderOffset(pulled);
		// e.g. at density 2 the header is 120 px, so 240 px of finger travel reaches the release
		// state.
		setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
		return true;
	}

	private void finishPull() {
		// Let go before the header was fully shown: hide it again.
		if (state != STATE_RELEASE) {
			reset();
			return;
		}
		setState(STATE_REFRESHING);
		// The whole header stays shown until onRefreshComplete.
		setHeaderOffset(headerHeight);
		if (onRefreshListener != null) {
			// Runs inside the touch event on the UI thread; the listener must call
			// onRefreshComplete when done.
			onRefreshListener.onRefresh(this);
		}
	}

	private void reset() {
		setState(STATE_IDLE);
		setHeaderOffset(0);
	}

	/** Shows the given number of header pixels above the refreshable view. */
	private void setHeaderOffset(int visible) {
		// Negative top padding pushes the header above the top: 0 hides it, headerHeight shows it
		// all, e.g. 40 of 120 gives padding -80.
		setPadding(getPaddingLeft(), visible - headerHeight, getPaddingRight(), getPaddingBottom());
	}

	private void setState(int newState) {
		state = newState;
		if (newState == STATE_RELEASE) {
			header.setText(R.string.pull_to_refresh_release_label);
		} else if (newState == STATE_REFRESHING) {
			header.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			header.setText(R.string.pull_to_refresh_pull_label);
		}
	}
}
