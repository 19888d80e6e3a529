/*
 * Extends the title bar with a date-range picker that is created lazily and added to the bar's
 * inner layout. The right text button toggles the picker: the first click creates it and applies
 * the range stored by setDateRange, and later clicks switch it between visible and gone. The
 * filter items, the range and the change listener can be set before the picker exists. They are
 * kept in fields and handed over when the picker is created; the range and the listener are handed
 * over at once if the picker already exists.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.widget.ViewAdjuster;

public class XTitleBar extends TitleBar {
    private ReportDatePicker datePicker;
    private ReportDatePicker.OnDateChangedListener dateChangedListener;

    private ReportDatePicker.DateItem[] dateSelectorFilter;
    private long startTime;
    private long endTime;

    public XTitleBar(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        getResources().getString(R.string.time);
        String back = getResources().getString(R.string.back);

        this.dateSelectorFilter = getDefaultDateSelectorFilter();

        // Replaces the handler set by TitleBar, so clicks on the right text view no longer reach
        // rightClick; the right icon still does.
        rightButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker == null) {
                    initDatePicker();
                    setDateRange(XTitleBar.this.startTime, XTitleBar.this.endTime);
                } else {
                    if (datePicker.getVisibility() != View.VISIBLE) {
                        datePicker.setVisibility(View.VISIBLE);
                    } else {
                        datePicker.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Compares against the left text as it stands at construction. On a match, this handler
        // replaces TitleBar's, and the click finishes the hosting Activity if the context is one.
        if (back.equalsIgnoreCase(leftButtonText.getText().toString())) {
            leftButtonText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    public void setDatePicker(int visibility) {
        // Creates the picker on first use without applying the stored range, then applies the
        // given View visibility constant.
        if (datePicker == null) {
            initDatePicker();
        }
        datePicker.setVisibility(visibility);
    }

    /**
     * 获取日期选择控件
     */
    public ReportDatePicker getDatePicker() {
        return datePicker;
    }

    public void setDatePickerSelection(int selection) {
        // Requires the picker to exist, so call setDatePicker or initDatePicker first.
        datePicker.setSelection(selection);
    }

    public void initDatePicker() {

        // The first child is the root inflated by TitleBar. Each call adds a new picker to it and
        // then runs ViewAdjuster on that group.
        ViewGroup group = (ViewGroup) getChildAt(0);
        datePicker = new ReportDatePicker(getContext());
        // The filter is read only here, so calling setDateSelectorFilter after creation does not
        // change an existing picker.
        datePicker.setData(dateSelectorFilter);
        datePicker.setOnDateChangedListener(dateChangedListener);

        group.addView(datePicker);
        ViewAdjuster.adjust(getContext(), group);
    }

    public void setDateRange(long startTime, long endTime) {
        // Before the picker exists, the range is only stored. It is applied by the right-button
        // click that creates the picker.
        if (datePicker == null) {
            Logger.d("XTitleBar", "Set up date picker view first.");
            this.startTime = startTime;
            this.endTime = endTime;
        } else {
            datePicker.setRange(startTime, endTime);
        }
    }

    /**
     * Item keys are the index strings "0" to "4", in label order.
     */
    public ReportDatePicker.DateItem[] getDefaultDateSelectorFilter() {
        String[] labels;
        labels = new String[5];
        labels[0] = getResources().getString(R.string.today_2);
        labels[1] = getResources().getString(R.string.yesterday);
        labels[2] = getResources().getString(R.string.this_month);
        labels[3] = getResources().getString(R.string.this_year);
        labels[4] = getResources().getString(R.string.custom_date);

        ReportDatePicker.DateItem[] data = new ReportDatePicker.DateItem[labels.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = new ReportDatePicker.DateItem();
            data[i].key = i + "";
            data[i].label = labels[i];
        }
        return data;
    }

    public void setDateSelectorFilter(ReportDatePicker.DateItem[] dateSelectorFilter) {
        this.dateSelectorFilter = dateSelectorFilter;
    }

    public ReportDatePicker.DateItem[] getDateSelectorFilter() {
        return this.dateSelectorFilter;
    }

    public void setOnDateChangedListener(ReportDatePicker.OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
        if (this.datePicker != null) {
            this.datePicker.setOnDateChangedListener(this.dateChangedListener);
        }
    }
}
