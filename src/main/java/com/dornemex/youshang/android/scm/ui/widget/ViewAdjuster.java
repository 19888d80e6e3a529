package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Refits a container after views were added to it in code: a fixed height would cut the new
 * views off, so the container is made as tall as its content.
 */
public class ViewAdjuster {

	public static void adjust(Context context, ViewGroup group) {
		ViewGroup.LayoutParams lp = group.getLayoutParams();
		if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
				&& lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			group.setLayoutParams(lp);
		}
		group.requestLayout();
	}
}
