/*
 * Sets up a TabHost with four tabs, one for each activity in TABS, each labelled from LABELS and
 * bound to a bottom-bar button in BUTTONS. A click on a button switches to that tab. If the tab's
 * activity implements OnBottomNaviBarClickListener, it is then asked to reload through onReload.
 */
package com.app.nongyongjixie;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.app.uiHelper.NaviBarHelper.OnBottomNaviBarClickListener;

/**
 * 主界面: the four tabs, switched by the bottom radio bar. Every click on the bar shows its tab and
 * asks the tab's activity to reload.
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * The three arrays are parallel and indexed by the same i: entry i of BUTTONS, LABELS and TABS
	 * describes one tab, so they must keep the same length and order.
	 */
	private static final int[] BUTTONS = { R.id.radio_button_index, R.id.radio_button_platform,
			R.id.radio_button_message, R.id.radio_button_app };
	private static final int[] LABELS = { R.string.navi_header, R.string.navi_productcenter,
			R.string.navi_news, R.string.navi_me };
	private static final Class<?>[] TABS = { IndexActivity.class, ProductCenterActivity.class,
			NewsActivity.class, ContactMeActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			// Each tab's tag is its activity's simple class name, so no two tabs may use the same
			// activity class.
			tabHost.addTab(tabHost.newTabSpec(TABS[i].getSimpleName())
					.setIndicator(getString(LABELS[i]))
					.setContent(new Intent(this, TABS[i])));
			findViewById(BUTTONS[i]).setOnClickListener(this);
		}
		// Index 0 is the home tab, IndexActivity.
		tabHost.setCurrentTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == v.getId()) {
				TabHost tabHost = getTabHost();
				tabHost.setCurrentTab(i);
				// This must come after setCurrentTab, so that getCurrentActivity returns the tab
				// just switched to; clicking the already current tab also triggers a reload.
				Activity current = getCurrentActivity();
				if (current instanceof OnBottomNaviBarClickListener) {
					((OnBottomNaviBarClickListener) current).onReload(tabHost);
				}
			}
		}
	}
}
