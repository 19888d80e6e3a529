package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the settings screens. Besides the usual checked listener it can change its
 * state without telling the listener, for restoring a value after a refused change.
 */
public class SwitchButton extends SwitchCompat {

	private OnCheckedChangeListener listener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * Sets the state without calling the checked listener.
	 */
	public void setCheckedNoBroadcasting(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}
}
