/*
 * Keeps one shared Toast for all calls, so a new message replaces the text of the existing toast
 * instead of queueing another one. The toast is built from the application context and placed at
 * the top of the screen, one fifth of the screen height down.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * toast单例
 * 
 */
public class SingleToast extends Toast {

	private static Toast sToast;	
	
	@SuppressLint("ShowToast")
	public static Toast showText(Context context, CharSequence text, int duration) {
		// The toast is not shown here; the caller must call show() on the returned toast.
		if(sToast == null) {
			sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
			int scrHeight = context.getResources().getDisplayMetrics().heightPixels;
			sToast.setGravity(Gravity.TOP, 0, scrHeight/5);
		} else {
			sToast.setText(text);
		}
		return sToast;
	}
	
	@SuppressLint("ShowToast")
	public static Toast showTextRes(Context context, int resId, int duration) {
		if(sToast == null) {
			sToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
			int scrHeight = context.getResources().getDisplayMetrics().heightPixels;
			sToast.setGravity(Gravity.TOP, 0, scrHeight/5);
		} else {
			sToast.setText(resId);
		}
		return sToast;
	}
	
	protected SingleToast() {
		super(null);
	}
}
