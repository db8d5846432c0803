package com.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends with "…" when its text is cut by setMaxLines(n). getText() keeps the
 * full text; only the layout is ellipsized.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Also called by TextView's constructor for android:maxLines. END ellipsize works with
	 * several lines since API 23.
	 */
	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		// Any setMaxLines call, one line included, also sets END ellipsize and replaces an
		// ellipsize set earlier.
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
