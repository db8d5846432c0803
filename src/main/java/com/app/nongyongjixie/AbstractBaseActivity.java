/*
 * Base activity that lays a centred spinner over every layout set through setContentView(int),
 * keeps it above the content on start, and gives default handlers for the navigation-bar
 * callbacks. Subclasses must call setContentView(int) before onStart runs, because contentView is
 * only assigned there. Back and left-button presses close the screen with the right_out exit
 * animation, unless an enclosing parent activity takes the back press.
 */
package com.app.nongyongjixie;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.app.uiHelper.NaviBarHelper;

public abstract class AbstractBaseActivity extends Activity
		implements  NaviBarHelper.OnTopNaviBarClickListener, NaviBarHelper.OnBottomNaviBarClickListener {
	
	private FrameLayout contentView;
	protected ProgressBar progressBar;

	@Override
	public void  setContentView(int  layoutResID ){
		super.setContentView(layoutResID);
		contentView = (FrameLayout) findViewById(android.R.id.content);
		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(params);
		// The spinner is added after the inflated layout, so it is the last child and draws over
		// it; it starts visible until a subclass hides it.
		contentView.addView(progressBar);
	}
	
	@Override
	protected void onStart() {
		// Keeps the spinner above any views added to the content frame after setContentView.
		contentView.bringChildToFront(progressBar);
		super.onStart();
	}
	@Override
	public void onBackPressed() {
        Activity act = this.getParent();
        // A non-null parent means this activity is embedded in another one, so that parent decides
        // what back does.
        if(act != null){
            act.onBackPressed();
        }else{
            super.onBackPressed();
    		this.overridePendingTransition(0, R.anim.right_out);
        }		
	}
	
	@Override
	public void onLeftClick(View v) {
		this.finish(); 
	 	this.overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {
	}

	@Override
	public void onReload(TabHost host) {
		progressBar.setVisibility(View.VISIBLE);
	}
	
}
