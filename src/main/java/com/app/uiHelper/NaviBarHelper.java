/*
 * Binds an activity's top bar by looking up the left button, right button and title view by id.
 * The activity's layout must therefore already be set before construction. setListener routes both
 * buttons' clicks to onClick, which dispatches by view id to the listener's left or right
 * callback.
 */
package com.app.uiHelper;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.nongyongjixie.R;

public class NaviBarHelper implements View.OnClickListener {
	private Button leftBtn, rightBtn;
	private TextView tvTitle;
	public OnTopNaviBarClickListener listener;

	public NaviBarHelper(Activity activity, CharSequence title) {
		leftBtn = (Button) activity.findViewById(R.id.button_left);
		rightBtn = (Button) activity.findViewById(R.id.button_right);
		tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		tvTitle.setText(title);
	}

	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	public void setListener(OnTopNaviBarClickListener listener) {
		// A null listener is ignored, which keeps any earlier listener and the button handlers as
		// they were.
		if (listener == null)
			return;
		this.listener = listener;
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}
	
	public void showLeft(){
		leftBtn.setVisibility(View.VISIBLE);
	}
	
	public void showRight(){
		rightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (listener == null)
			return;
		// Clicks from views with other ids are ignored.
		switch (v.getId()) {
		case R.id.button_left:
			listener.onLeftClick(v);
			break;
		case R.id.button_right:
			listener.onRightClick(v);
			break;
		}
	}

	public static interface OnTopNaviBarClickListener {
		void onLeftClick(View v);

		void onRightClick(View v);
	}
	
	public interface OnBottomNaviBarClickListener{
		void onReload(TabHost tabhost);
	}
}
