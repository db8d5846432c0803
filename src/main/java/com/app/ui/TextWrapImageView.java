package com.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.app.nongyongjixie.R;

/** Text with a picture at its top left; lines run beside it, then below at full width. */
public class TextWrapImageView extends TextView {
	private int imageWidth, imageHeight; // picture size in px
	private int marginRight, marginBottom; // gaps right of / below the picture
	private float lineGap;
	private Bitmap bitmap;
	private final Rect imageRect = new Rect();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public TextWrapImageView(Context context) {
		super(context);
		init(context, null);
	}

	public TextWrapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults of 100x75 dp, e.g. density 2 gives 200x150 px; imageWidth and imageHeight in
		// XML override them.
		imageWidth = (int) (100 * density + 0.5f);
		imageHeight = (int) (75 * density + 0.5f);
		lineGap = 3 * density;
		if (attrs == null)
			return;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextWrapImageView);
		// fontSize is read as a dimension and applied in px, so its sp or dp unit is kept.
		if (a.hasValue(R.styleable.TextWrapImageView_fontSize))
			setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TextWrapImageView_fontSize, 0));
		imageWidth = a.getDimensionPixelSize(R.styleable.TextWrapImageView_imageWidth, imageWidth);
		imageHeight = a.getDimensionPixelSize(R.styleable.TextWrapImageView_imageHeight, imageHeight);
		a.recycle();
	}

	/** Keeps the gaps beside/below the picture, the URL as tag (for clicks), and loads it via AQuery. */
	public void setImageBitmap(String url, int marginRight, int marginBottom) {
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		setTag(url);
		// The gaps change the wrap even before the picture arrives, so lay out again now.
		requestLayout();
		invalidate();
		if (TextUtils.isEmpty(url))
			return;
		new AQuery(getContext()).ajax(url, Bitmap.class, 0, new AjaxCallback<Bitmap>() {
			@Override
			public void callback(String u, Bitmap bm, AjaxStatus status) {
				// A failed load keeps the previous bitmap; the picture's space is reserved whether
				// or not one has loaded.
				if (bm != null) {
					bitmap = bm;
					requestLayout();
					invalidate();
				}
			}
		}.fileCache(true).memCache(true));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super keeps TextView's own state consistent; the size is then replaced
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With no width limit, keep the width TextView measured itself.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
		// At least the picture and its bottom gap, even with little or no text.
		int content = Math.max(layoutText(null, width), imageHeight + marginBottom);
		int height = content + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// no super.onDraw: it would draw the text without the wrap
		int left = getPaddingLeft();
		int top = getPaddingTop();
		if (bitmap != null) {
			imageRect.set(left, top, left + imageWidth, top + imageHeight);
			canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		}
		layoutText(canvas, getWidth());
	}

	/** Walks the lines for the given view width, drawing when canvas != null; returns text height. */
	private int layoutText(Canvas canvas, int width) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// e.g. ascent -24, descent 6 and a 6 px gap make each line advance 36 px.
		float lineHeight = fm.descent - fm.ascent + lineGap + getLineSpacingExtra();
		String text = getText().toString();
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int besideHeight = imageHeight + marginBottom;
		if (contentWidth <= 0 || text.length() == 0)
			return 0;
		float y = 0;
		int start = 0;
		while (start < text.length()) {
			// A line sits beside the picture while its top is above the picture's bottom gap.
			boolean beside = y < besideHeight;
			int x = beside ? imageWidth + marginRight : 0;
			int nl = text.indexOf('\n', start);
			int end = nl < 0 ? text.length() : nl;
			// breakText counts the characters that fit in the width left, measured forwards.
			int n = x < contentWidth
					? paint.breakText(text, start, end, true, contentWidth - x, null) : 0;
			if (n == 0 && end > start) {
				if (beside) {
					// not even one character fits beside the picture: go below it
					y = besideHeight;
					continue;
				}
				// Below the picture at least one character per line, so a too narrow view still
				// ends the loop.
				n = 1;
			}
			if (canvas != null)
				canvas.drawText(text, start, start + n, getPaddingLeft() + x,
						getPaddingTop() + y - fm.ascent, paint);
			start += n;
			// A line ended by its newline uses it up; a line broken for width does not.
			if (start == nl)
				start++; // skip the line break
			y += lineHeight;
		}
		return (int) Math.ceil(y);
	}
}
