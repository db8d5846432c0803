/*
 * Plain holder for a row's description, title and picture views plus an id string.
 */
package com.app.uiHelper;

import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.EllipsizingTextView;

public class ViewHolder {
	public EllipsizingTextView tv_desc;
	public TextView tv_title;
	public ImageView iv_pic;
	public String id;
}
