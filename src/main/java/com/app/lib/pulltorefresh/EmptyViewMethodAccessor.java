package com.app.lib.pulltorefresh;

import android.view.View;

/**
 * Allows setting of the view that will be shown when the adapter is empty. 
 */
public interface EmptyViewMethodAccessor {
	
	/**
	 * Supplies the view shown while the adapter has no items.
	 */
	public void setEmptyView(View newEmptyView);
	
	public void setEmptyViewInternal(View newEmptyView);
	
}
