/*
 * Builds one menu entry in code: a vertical layout with a horizontal row, then an optional divider
 * under it. The row holds a 24dp icon, a white 16sp title and, if showTip is set, an 8dp red
 * circle. Every size is a dp value multiplied by the screen density. At density 3, for example,
 * the padding is 36 px and the icon is 72 px square.
 */
package com.dornemex.youshang.android.scm.ui.widget.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the ResideMenu: icon and title, optionally with a red dot that draws attention to
 * it and a divider line under it.
 */
public class ResideMenuItem extends LinearLayout {

	/**
	 * Builds an entry with neither the red dot nor the divider.
	 */
	public ResideMenuItem(Context context, int icon, String title) {
		this(context, icon, title, false, false);
	}

	public ResideMenuItem(Context context, int icon, String title, boolean showTip, boolean showDivider) {
		super(context);
		setOrientation(VERTICAL);
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (12 * density);
		// The left padding is zero, so the icon sits at the entry's own left edge. Top, right and
		// bottom each get 12dp.
		row.setPadding(0, padding, padding, padding);

		ImageView iconView = new ImageView(context);
		iconView.setImageResource(icon);
		int iconSize = (int) (24 * density);
		row.addView(iconView, new LayoutParams(iconSize, iconSize));

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.leftMargin = (int) (16 * density);
		row.addView(titleView, titleParams);

		if (showTip) {
			View dot = new View(context);
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(Color.RED);
			// The oval drawable fills the square dot view, so the dot draws as a filled circle.
			dot.setBackgroundDrawable(circle);
			int dotSize = (int) (8 * density);
			LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
			dotParams.leftMargin = (int) (6 * density);
			row.addView(dot, dotParams);
		}
		// The row is added before the divider, so in this vertical layout the divider always lies
		// under the row.
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		if (showDivider) {
			View line = new View(context);
			line.setBackgroundColor(0x33FFFFFF);
			// The divider is white at alpha 0x33 and one dp tall, but never thinner than 1 px. At
			// density 0.75 the cast gives 0, and Math.max raises it to 1.
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
		}
	}
}
