package com.app.nongyongjixie;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.uiHelper.ViewHolder;

import org.junit.Test;

/**
 * The README's start command (`bash run.sh start`), not a test of the suite: starts the app in
 * Robolectric as Android does, waits for the home page from the portal and prints the screen.
 */
public class ShowHome extends PortalTest {

	@Test
	public void show() {
		MainActivity main = startMain();
		TextView company = tabView(main, R.id.tv_companySynopsis);
		waitFor(() -> company.getText().length() > 0);
		System.out.println("== " + ((TextView) tabView(main, R.id.tv_title)).getText());
		System.out.println(company.getText());
		rows("资讯", tabView(main, R.id.lv_dynamicNews));
		rows("产品", tabView(main, R.id.lv_dynamicProducts));
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.frame_radioGroup);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			tabs.append("[").append(((TextView) bar.getChildAt(i)).getText()).append("] ");
		}
		System.out.println(tabs);
	}

	private static void rows(String name, ViewGroup list) {
		System.out.println("-- " + name);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getTag() instanceof ViewHolder) {
				System.out.println("  " + ((ViewHolder) row.getTag()).tv_title.getText());
			}
		}
	}
}
