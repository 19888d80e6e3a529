/*
 * Shows two date pickers for a start date and an end date inside an alert dialog, and reports both
 * to a listener when OK is pressed. The constructor inflates the layout, seeds both pickers, and
 * registers the dialog as their change listener and as the button handler. On OK, onClick builds a
 * yyyyMMdd string for each picker and compares the two as text. Only when the start is not after
 * the end does notifyDateSelected call the listener. Picker values are saved to and restored from
 * the instance-state Bundle under six keys.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.dornemex.youshang.android.scm.R;

public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	private final OnDoubleDateSetListener dateSetListener;
	private final DatePicker mStartDatePicker;
	private final DatePicker mEndDatePicker;

	/**
	 * The callback used to indicate the user is done filling in the date.
	 */
	public interface OnDoubleDateSetListener {

		/**
		 * @param startDatePicker
		 *            The view associated with this listener.
		 * @param startYear
		 *            开始日期年
		 * @param startMonthOfYear
		 *            开始日期月
		 * @param startDayOfMonth
		 *            开始日期日
		 * @param endYear
		 *            结束日期年
		 * @param endMonthOfYear
		 *            结束日期月
		 * @param endDayOfMonth
		 *            结束日期日
		 */
		void onDatesSelected(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	public DoubleDatePickerDialog(Context context, int theme,
			OnDoubleDateSetListener dateSetListener, int startYear,
			int startMonthOfYear, int startDayOfMonth, int endYear,
			int endMonthOfYear, int endDayOfMonth) {
		super(context, theme);
		this.dateSetListener = dateSetListener;

		// Both buttons route to this dialog's onClick, which acts only on the positive one.
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.double_date_picker_dialog, null);
		setView(view);

		mStartDatePicker = (DatePicker) view.findViewById(R.id.dp_start_time);
		mEndDatePicker = (DatePicker) view.findViewById(R.id.dp_end_time);

		// Months here are zero-based, as DatePicker expects, so a caller passes 0 for the first
		// month.
		mStartDatePicker.init(startYear, startMonthOfYear, startDayOfMonth, this);
		mEndDatePicker.init(endYear, endMonthOfYear, endDayOfMonth, this);

		mStartDatePicker.setCalendarViewShown(false);
        mEndDatePicker.setCalendarViewShown(false);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			StringBuilder startDateString = new StringBuilder();
			startDateString.append(mStartDatePicker.getYear());
			// getMonth is zero-based, so 1 is added before padding to two digits. For example,
			// month index 2 with day 5 appends 03 and then 05. This keeps both strings the same
			// length, so comparing them as text gives date order.
			int month = mStartDatePicker.getMonth() + 1;
            startDateString.append(month < 10 ? "0" + month : month);
            startDateString.append(mStartDatePicker.getDayOfMonth() > 9 ? mStartDatePicker.getDayOfMonth() : "0" + mStartDatePicker.getDayOfMonth());
			StringBuilder endDateString = new StringBuilder();
			endDateString.append(mEndDatePicker.getYear());
			int endMonth = mEndDatePicker.getMonth() + 1;
			endDateString.append(endMonth < 10 ? "0" + endMonth : endMonth);
			endDateString.append(mEndDatePicker.getDayOfMonth() > 9 ? mEndDatePicker.getDayOfMonth() : "0" + mEndDatePicker.getDayOfMonth());
			// The comparison is only correct because both strings share the yyyyMMdd shape. A
			// start after the end shows a toast, and the listener is not called.
			if (startDateString.toString().compareTo(endDateString.toString()) > 0) {
				Toast.makeText(getContext(), "开始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
			} else {
				notifyDateSelected();
			}
			break;
		case BUTTON_NEGATIVE:
			break;
		}
	}

	/**
	 * Re-initializes whichever picker changed with its new values and keeps this dialog as its
	 * listener. The view id is what tells the two pickers apart.
	 */
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		if (view.getId() == R.id.dp_start_time) {
			mStartDatePicker.init(year, month, day, this);
		}

		if (view.getId() == R.id.dp_end_time) {
			mEndDatePicker.init(year, month, day, this);
		}
	}

	/**
	 * A null listener makes OK do nothing. Months are passed zero-based, unlike the padded strings
	 * built in onClick.
	 */
	private void notifyDateSelected() {
		if (dateSetListener != null) {
			mStartDatePicker.clearFocus();
			mEndDatePicker.clearFocus();
			dateSetListener.onDatesSelected(mStartDatePicker, mStartDatePicker.getYear(), mStartDatePicker.getMonth(), mStartDatePicker.getDayOfMonth(), mEndDatePicker, mEndDatePicker.getYear(), mEndDatePicker.getMonth(),
					mEndDatePicker.getDayOfMonth());
		}
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("start_year", mStartDatePicker.getYear());
		state.putInt("start_month", mStartDatePicker.getMonth());
		state.putInt("start_day", mStartDatePicker.getDayOfMonth());
		state.putInt("end_year", mEndDatePicker.getYear());
		state.putInt("end_month", mEndDatePicker.getMonth());
		state.putInt("end_day", mEndDatePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		int startYear = state.getInt("start_year");
		int startMonth = state.getInt("start_month");
		int startDay = state.getInt("start_day");
		mStartDatePicker.init(startYear, startMonth, startDay, this);

		int endYear = state.getInt("end_year");
		int endMonth = state.getInt("end_month");
		int endDay = state.getInt("end_day");
		mEndDatePicker.init(endYear, endMonth, endDay, this);
	}
}
