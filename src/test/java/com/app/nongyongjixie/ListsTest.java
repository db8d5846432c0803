package com.app.nongyongjixie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.app.uiHelper.ViewHolder;

import java.util.function.BiConsumer;

import org.junit.Test;

public class ListsTest extends PortalTest {

	@Test
	public void newsListPagesReloadsAndOpensRows() {
		pagesPullTapAndFailure(R.id.radio_button_message, NewsInfoActivity.class, 1001,
				(NewsActivity a, AjaxStatus s) -> a.loadOrHistoryData(null, null, s));
	}

	@Test
	public void productListPagesReloadsAndOpensRows() {
		pagesPullTapAndFailure(R.id.radio_button_platform, ProductActivity.class, 2001,
				(ProductCenterActivity a, AjaxStatus s) -> a.loadOrHistoryData(null, null, s));
	}

	/**
	 * The stub holds 25 records with ids first..first+24, 10 a page. The list's count includes its
	 * one footer view.
	 */
	private <A extends AbstractPullActivity> void pagesPullTapAndFailure(int tab, Class<?> detail,
			int first, BiConsumer<A, AjaxStatus> answer) {
		A a = clickTab(startMain(), tab);
		ListView list = a.getListView();
		waitFor(() -> list.getCount() == 11);
		assertRows(list, first, 10);
		assertEquals(2, a.pageIndex);

		assertTrue(scrollTo(a, 9));
		waitFor(() -> list.getCount() == 21);
		assertRows(list, first, 20);
		assertEquals(3, a.pageIndex);

		// A failed answer for page 3: a toast, and the rows and the page to ask for stay.
		answer.accept(a, new AjaxStatus(404, "not found"));
		assertEquals(a.getString(R.string.tip_click_navi), lastToast());
		assertRows(list, first, 20);
		assertEquals(3, a.pageIndex);

		assertTrue(scrollTo(a, 19));
		waitFor(() -> list.getCount() == 26);
		assertRows(list, first, 25);
		assertEquals(4, a.pageIndex);

		// At the total, showing the last row again asks for no further page.
		assertFalse(scrollTo(a, 10));
		assertFalse(scrollTo(a, 24));

		// A pull reloads only at the top and past the header; page 1 then replaces the rows.
		pull(a, 100, 150, 300, 300);
		assertEquals(4, a.pageIndex);
		scrollTo(a, 0);
		pull(a, 100, 150, 150);
		assertEquals(4, a.pageIndex);
		pull(a, 100, 150, 300, 300);
		assertEquals(1, a.pageIndex);
		waitFor(() -> list.getCount() == 11);
		assertRows(list, first, 10);
		assertEquals(2, a.pageIndex);

		int pos = 2;
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row, pos, pos);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(detail.getName(), started.getComponent().getClassName());
		assertEquals(String.valueOf(first + pos), started.getStringExtra("id"));
	}

	/**
	 * Scrolls the real list so that the row is shown; true if a page was asked for, which shows the
	 * spinner in the same layout pass (before any answer can arrive).
	 */
	private static boolean scrollTo(AbstractPullActivity a, int row) {
		boolean[] asked = { false };
		ViewTreeObserver.OnGlobalLayoutListener l = () -> asked[0] |= a.progressBar.isShown();
		ListView list = a.getListView();
		list.getViewTreeObserver().addOnGlobalLayoutListener(l);
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		list.getViewTreeObserver().removeOnGlobalLayoutListener(l);
		return asked[0];
	}

	/** A drag at the given heights: down, moves, up. */
	private static void pull(AbstractPullActivity a, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.pullToRefreshListView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, ys[i], 0));
		}
	}

	/** The list holds the records first..first+n-1 in order, as its adapter shows them. */
	private static void assertRows(ListView list, int first, int n) {
		assertEquals(n + 1, list.getCount());
		for (int i = 0; i < n; i++) {
			View v = list.getAdapter().getView(i, null, list);
			assertEquals(String.valueOf(first + i), ((ViewHolder) v.getTag()).id);
		}
	}
}
