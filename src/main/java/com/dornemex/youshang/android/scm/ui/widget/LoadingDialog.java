/*
 * Progress dialog that uses the no-title custom style by default and lets the user dismiss it with
 * back, whichever constructor is used.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.dornemex.youshang.android.scm.R;

/**
 * 
 * 数据加载提示框。
 * 
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		this(context, R.style.custom_dialog_no_title);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init() {
		setIndeterminate(false);
		setCancelable(true);
	}
}
