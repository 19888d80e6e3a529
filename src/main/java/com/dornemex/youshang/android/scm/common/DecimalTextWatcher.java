/*
 * Limits a numeric field to maxIntegers integer digits and maxDecimals decimal places, where -1
 * turns a limit off. onTextChanged records where the last edit happened. afterTextChanged drops a
 * leading ".", checks the scale and then the length, and removes the last edit if either check
 * fails, then calls the empty onValueChecked hook for subclasses.
 */
package com.dornemex.youshang.android.scm.common;

import android.text.Editable;
import android.text.TextWatcher;

import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

public class DecimalTextWatcher implements TextWatcher {

	private int start = 0;
	private int before = 0;
	private int count = 0;
	private int maxIntegers = -1;
	private int maxDecimals = -1;

	public DecimalTextWatcher(int maxIntegers, int maxDecimals) {
		this.maxDecimals = maxDecimals;
		this.maxIntegers = maxIntegers;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.start = start;
		this.before = before;
		this.count = count;
	}

	public void afterTextChanged(Editable s) {
		if (s.toString().startsWith(".")) {
			s.delete(0, 1);
		}
		try {
			if (maxDecimals != -1
					&& !StringUtil.isScaleWithin(s.toString(), maxDecimals)) {
				undoChange(s, start, before, count);
			}
		} catch (YSException e) {
			e.printStackTrace();
		}

		try {
			if (maxIntegers != -1
					&& !StringUtil.isLengthWithin(s.toString(), maxIntegers)) {
				undoChange(s, start, before, count);
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
		onValueChecked();
	}

	private void undoChange(Editable s, int start, int before, int count) {
		// An insertion (before 0) is removed by deleting the inserted span, e.g. start 3 and count
		// 1 delete position 3; an edit that both removes and inserts is left alone. The fields are
		// then zeroed, so a second failed check removes nothing more.
		if (this.before == 0) {
			s.delete(this.start, this.start + this.count);
		} else if (this.count == 0) {
			s.delete(this.start - this.before, this.start);
		}
		this.count = this.before = this.start = 0;
	}

	public void onValueChecked() {

	}

}
