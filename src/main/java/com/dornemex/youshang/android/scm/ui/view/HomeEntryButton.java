package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Entry tile of a home screen: an icon above a label. The icon and label may come from
 * android:src and android:text in the layout, and can be changed in code.
 */
public class HomeEntryButton extends LinearLayout {

	private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

	private ImageView iconView;
	private TextView textView;

	public HomeEntryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);

		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		Drawable icon = a.getDrawable(0);
		if (icon != null) {
			iconView.setImageDrawable(icon);
		}
		CharSequence text = a.getText(1);
		if (text != null) {
			textView.setText(text);
		}
		a.recycle();
	}

	public void setText(int resId) {
		textView.setText(resId);
	}

	/**
	 * Sets the icon and the label colour together; the home screen greys both out for entries
	 * the user has no right to.
	 */
	public void setIconAndTextColor(int iconRes, int textColor) {
		iconView.setImageResource(iconRes);
		textView.setTextColor(textColor);
	}
}
