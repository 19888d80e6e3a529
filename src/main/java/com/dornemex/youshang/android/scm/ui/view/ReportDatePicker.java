/*
 * A horizontal strip of report date-range tabs. setData inflates one clickable cell per DateItem
 * into the inner container, and setSelection or setRange highlights one cell by turning its text
 * and underline blue while resetting the rest to grey and white. Clicking a cell repaints the
 * strip, then does one of two things: it computes a preset range from DateUtils and hands it to
 * the date-changed listener, or, when the cell's text equals the custom-date string, it opens a
 * full-screen popup whose confirm button reports a chosen start and end day. Cell positions must
 * follow the RangeType order for the preset ranges to come out right.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * The inflated report_date_selector layout is attached to this view, and its inner container holds
 * the date cells.
 */
public class ReportDatePicker extends LinearLayout {

    /**
     * Kept for inflating cells in addItems.
     */
    private Context context;

    /**
     * Stays null until setData receives a non-null array, and is passed unchanged to the
     * item-click listener.
     */
    private DateItem[] items = null;

    private int width = 0;

    private OnItemClickListener itemClickListener;

    private OnDateChangedListener dateChangedListener;

    /**
     * The label last highlighted by setSelection or setRange; clicks repaint cells without
     * updating it.
     */
    private TextView selectedView;

    private LinearLayout container;

    private int padding = 0;
    /**
     * The last span passed to setRange, kept in whatever units DateUtils returns.
     */
    private long startTime, endTime;

    /**
     * Length of the last non-null array given to setData.
     */
    private int count = 0;

    public ReportDatePicker(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflating with this as root attaches the layout and returns this view itself, so the
        // LinearLayout cast holds.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.report_date_selector,
                this);
        container = (LinearLayout) view.findViewById(R.id.container);

        padding = 0;

        int height = (int) getResources().getDimension(R.dimen.report_datepicker_height);
        // These are RelativeLayout params, so they take effect only when the container's parent is
        // a RelativeLayout; the height comes from report_datepicker_height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        // -1 is the value of RelativeLayout.TRUE, which switches the rule on.
        lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        lp.setMargins(padding, padding, padding, padding);
        container.setLayoutParams(lp);

        // With padding 0 this is simply the screen width in pixels, for example 1080 on a
        // 1080-pixel-wide display.
        width = getResources().getDisplayMetrics().widthPixels - padding * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 设置数据
     *
     * @param items
     */
    public void setData(DateItem[] items) {
        System.out.println("setData");

        // A null array leaves the earlier items in place. Existing cells are not removed, so a
        // second call appends its cells after the first set.
        if (items != null) {
            this.items = items;
            this.count = this.items.length;
            addItems(container, this.items);
        }
    }

    private void addItems(ViewGroup container, DateItem[] items) {
        // One shared params object with weight 1 makes the cells split the width equally, for
        // example a fifth each for five items.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        float textSize = getResources().getDimension(R.dimen.report_home_time_interval);
        for (int i = 0, len = items.length; i < len; i++) {
            // Inflated with no root, so the layout params have to be set explicitly on the next
            // line.
            View view = LayoutInflater.from(context).inflate(R.layout.report_date_item_selector, null);
            view.setLayoutParams(lp);
            view.setPadding(0, 0, 0, 0);
            // The tag records the index, while the click listener carries its own copy of the same
            // position.
            view.setTag(i);

            TextView tv = (TextView) view.findViewById(R.id.tv_date);
            tv.setText(items[i].label);
            // getDimension already returns pixels, so the size is applied in PX units to avoid
            // scaling it twice.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.general_text_grey));
            view.setOnClickListener(new ItemClickListener(i));

            container.addView(view);
        }
        postInvalidate();
    }

    /**
     * The index counts only children that contain a tv_date TextView, so other children do not
     * shift it; index 2 selects the third such cell. An out-of-range index resets every cell and
     * leaves selectedView unchanged.
     */
    public void setSelection(int index) {
        int count = container.getChildCount();
        int curIndex = -1;
        for (int i = 0; i < count; i++) {
            if (container.getChildAt(i) == null)
                continue;

            if (!(container.getChildAt(i).findViewById(R.id.tv_date) instanceof TextView))
                continue;

            curIndex++;
            TextView tv = (TextView) container.getChildAt(i).findViewById(R.id.tv_date);
            if (curIndex == index) {
                // Each cell is expected to contain a view_line underline next to its text.
                container.getChildAt(i).findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.general_blue_light));
                tv.setTextColor(getResources().getColor(R.color.general_blue_light));
                selectedView = tv;
            } else {
                container.getChildAt(i).findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.white));
                tv.setTextColor(getResources().getColor(R.color.general_text_grey));
            }
        }
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // For example, a span equal to today's start and end gives the today_2 string, and the
        // cell whose label matches it ignoring case is highlighted. If no label matches, every
        // cell ends up reset.
        String text = formatRange(getContext(), startTime, endTime);

        int count = container.getChildCount();

        // Only a child holding a tv_date view is compared against the formatted label. A match is
        // highlighted and stored in selectedView; every other one is reset.
        for (int i = 0; i < count; i++) {
            if (!(container.getChildAt(i).findViewById(R.id.tv_date) instanceof TextView))
                continue;

            TextView tv = (TextView) container.getChildAt(i).findViewById(R.id.tv_date);

            if (text.equalsIgnoreCase(tv.getText().toString())) {
                container.getChildAt(i).findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.general_blue_light));
                tv.setTextColor(getResources().getColor(R.color.general_blue_light));
                selectedView = tv;
            } else {
                container.getChildAt(i).findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.white));
                tv.setTextColor(getResources().getColor(R.color.general_text_grey));
            }
        }
    }

    /**
     * Checks run in order today, yesterday, this month, this year, and anything else is reported
     * as custom. If today runs from S to E, yesterday matches only an end of S-1 and a start of
     * S-1-(E-S), which is a span of the same length ending just before today.
     */
    public static String formatRange(Context context, long startTime, long endTime) {
        if (DateUtils.getTodayStart() == startTime && DateUtils.getTodayEnd() == endTime)
            return context.getResources().getString(R.string.today_2);
        else if (DateUtils.getTodayStart() - endTime == 1 && DateUtils.getTodayEnd() - DateUtils.getTodayStart() == endTime - startTime)
            return context.getResources().getString(R.string.yesterday);
        else if (DateUtils.getMonthStart() == startTime && DateUtils.getMonthEnd() == endTime)
            return context.getResources().getString(R.string.this_month);
        else if (DateUtils.getYearStart() == startTime && DateUtils.getYearEnd() == endTime)
            return context.getResources().getString(R.string.this_year);
        else
            return context.getResources().getString(R.string.custom_date);
    }

    /**
     * Only day, week, month, quarter and year fill the array. Any other type returns {0, 0}.
     */
    private long[] getRange(RangeType rangeType) {
        // Both slots start at 0, which is what the custom type and any unmatched type return.
        long[] rangeArr = new long[2];
        if (RangeType.日.equals(rangeType)) {
            rangeArr[0] = DateUtils.getTodayStart();
            rangeArr[1] = DateUtils.getTodayEnd();
        } else if (RangeType.周.equals(rangeType)) {
            rangeArr[0] = DateUtils.getWeekStart();
            rangeArr[1] = DateUtils.getWeekEnd();
        } else if (RangeType.月.equals(rangeType)) {
            rangeArr[0] = DateUtils.getMonthStart();
            rangeArr[1] = DateUtils.getMonthEnd();
        } else if (RangeType.季.equals(rangeType)) {
            rangeArr[0] = DateUtils.getSeasonStart();
            rangeArr[1] = DateUtils.getSeasonEnd();
        } else if (RangeType.年.equals(rangeType)) {
            rangeArr[0] = DateUtils.getYearStart();
            rangeArr[1] = DateUtils.getYearEnd();
        } else if (RangeType.自定义.equals(rangeType)) {

        }

        return rangeArr;
    }

    /**
     * Only one listener of each kind is kept, and a later call replaces the earlier one.
     */
    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.dateChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * label is the text shown in a cell; key is not read by this view.
     */
    public static class DateItem {
        public String key;
        public String label;
    }

    /**
     * Receives the clicked cell view, the whole items array and the cell's position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, DateItem[] items, int position);
    }

    /**
     * The times are those produced by DateUtils, either from the presets or from the day start and
     * day end of the custom popup.
     */
    public interface OnDateChangedListener {

        public void onDateChanged(View v, long startTime, long endTime);

    }

    /**
     * The declaration order matches the indices 0 to 5 that getRangeType accepts.
     */
    private enum RangeType {
        日, 周, 月, 季, 年, 自定义;

        public static RangeType getRangeType(int index) {
            RangeType rangeType;
            switch (index) {
                case 0:
                    rangeType = 日;
                    break;
                case 1:
                    rangeType = 周;
                    break;
                case 2:
                    rangeType = 月;
                    break;
                case 3:
                    rangeType = 季;
                    break;
                case 4:
                    rangeType = 年;
                    break;
                case 5:
                    rangeType = 自定义;
                    break;
                default:
                    throw new IllegalArgumentException("无效的时间范围类型索引" + index);
            }
            return rangeType;
        }
    }

    /**
     * Each cell gets its own instance, fixed to that cell's position at creation.
     */
    private class ItemClickListener implements OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // All cells are repainted grey first, so only the clicked one ends up blue.
            int count = container.getChildCount();

            for (int i = 0; i < count; i++) {
                if (container.getChildAt(i) == null)
                    continue;

                if (!(container.getChildAt(i).findViewById(R.id.tv_date) instanceof TextView))
                    continue;

                ((TextView) container.getChildAt(i).findViewById(R.id.tv_date)).setTextColor(getResources().getColor(R.color.general_text_grey));
                container.getChildAt(i).findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (v != null && v.findViewById(R.id.tv_date) instanceof TextView) {
                TextView tv = (TextView) v.findViewById(R.id.tv_date);
                tv.setTextColor(getResources().getColor(R.color.general_blue_light));
                v.findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.general_blue_light));

                // Custom mode is detected by comparing the label with the custom_date string, not
                // by position, so any cell carrying that text opens the popup.
                if (getResources().getString(R.string.custom_date).equalsIgnoreCase(tv.getText().toString())) {
                    // Declared final so the selector's callbacks can dismiss it.
                    final PopupWindow popup = new PopupWindow(getContext());
                    TimeIntervalSelector selector = new TimeIntervalSelector(getContext());
                    selector.setOnDateChangedListener(new OnDateChangedListener() {

                        @Override
                        public void onDateChanged(View dateRange, long startTime, long endTime) {
                            // The popup closes only when an outer listener exists; without one,
                            // confirming leaves it open.
                            if (dateChangedListener != null) {
                                popup.dismiss();
                                dateChangedListener.onDateChanged(dateRange, startTime, endTime);
                            }

                        }
                    });

                    // The title bar's left button routes here and closes the popup without
                    // reporting a range.
                    selector.setCustomClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });

                    popup.setContentView(selector);
                    popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    popup.setFocusable(true);
                    popup.setTouchable(true);
                    popup.setOutsideTouchable(true);
                    // A non-null background drawable is set so that outside touches can dismiss
                    // the popup.
                    popup.setBackgroundDrawable(new BitmapDrawable());

                    popup.showAtLocation(tv, Gravity.CENTER, 0, 0);
                    // Returning here means the item-click listener is not called for the custom
                    // cell.
                    return;
                } else {
                    if (dateChangedListener != null) {
                        // Item order must follow RangeType: 0 day, 1 week, 2 month, 3 quarter, 4
                        // year, 5 custom. A position above 5 throws IllegalArgumentException, and
                        // custom comes back as 0.
                        long[] rangelongArr = getRange(RangeType.getRangeType(this.position));
                        dateChangedListener.onDateChanged(v, rangelongArr[0], rangelongArr[1]);
                    }
                }
            }

            // Reached after a preset cell is handled, and also when v is null or has no tv_date.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, items, this.position);
            }

        }
    }

    /**
     * A full-screen chooser with a title bar and two rows for the start and end day. Both rows
     * begin at today's date string, and tapping a row opens a DatePickerDialog that writes
     * yyyy-MM-dd back into it.
     */
    private class TimeIntervalSelector extends LinearLayout implements OnClickListener {

        private Context context;
        private TitleBar titleBar;
        private LinearLayout startLine;
        private LinearLayout endLine;
        private TextView startText;
        private TextView endText;

        private OnDateChangedListener dateChangedListener;
        private OnClickListener customClickListener;

        public TimeIntervalSelector(Context context) {
            super(context);
            this.context = context;
            // initView must run first because bindData and bindListeners use the views it looks
            // up.
            initView();
            bindData();
            bindListeners();
        }

        private void initView() {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.time_interval_selector, this);
            titleBar = (TitleBar) view.findViewById(R.id.title_bar);
            startLine = (LinearLayout) view.findViewById(R.id.time_start_line);
            endLine = (LinearLayout) view.findViewById(R.id.time_end_line);
            startText = (TextView) view.findViewById(R.id.tv_time_start);
            endText = (TextView) view.findViewById(R.id.tv_time_end);
        }

        private void bindData() {
            startText.setText(DateUtils.getTodayDateString());
            endText.setText(DateUtils.getTodayDateString());
        }

        private void bindListeners() {
            titleBar.setOnTitleBarClickListener(new TitleBarListener());
            startLine.setOnClickListener(this);
            endLine.setOnClickListener(this);
        }

        public void setCustomClickListener(OnClickListener customClickListener) {
            this.customClickListener = customClickListener;
        }

        @Override
        public void onClick(View v) {
            // Only the two row ids are handled; clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.time_start_line:
                    showDatePicker(startText);
                    break;
                case R.id.time_end_line:
                    showDatePicker(endText);
                    break;
            }
        }

        /**
         * 选择开始和结束日期的弹出框
         *
         * @param textView 时间显示的文本框
         */
        private void showDatePicker(final TextView textView) {

            // Defaults to now, and is replaced by the row's date when the text parses.
            Calendar curDate = Calendar.getInstance();

            if (!TextUtils.isEmpty(textView.getText().toString())) {
                Date date;
                try {
                    // Text that fails to parse as yyyy-MM-dd falls back to the current date
                    // instead of aborting the dialog.
                    date = DateUtils.parse(textView.getText().toString(), "yyyy-MM-dd");
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = DateUtils.getCurrentDate();
                }
                curDate.setTime(date);
            }
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, so one is added, and month and day are
                    // zero-padded to two digits. For example, month index 2 and day 5 append
                    // "-03-05" after the year.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(year)
                            .append("-")
                            .append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
                            .append("-")
                            .append(dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth));
                    textView.setText(buffer.toString());
                }
            }, curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DAY_OF_MONTH)).show();
        }

        public void setOnDateChangedListener(OnDateChangedListener dateChangedListener) {
            this.dateChangedListener = dateChangedListener;
        }

        private class TitleBarListener implements TitleBar.OnTitleBarClickListener {

            @Override
            public void leftClick(View v) {
                // With the listener set by the popup, this dismisses it.
                if (customClickListener != null) {
                    customClickListener.onClick(v);
                }
            }

            @Override
            public void rightClick(View v) {
                // The right button confirms, but only when a listener is attached; otherwise it
                // does nothing.
                if (dateChangedListener != null) {
                    try {
                        Date start = DateUtils.parse(startText.getText().toString(), "yyyy-MM-dd");
                        Date end = DateUtils.parse(endText.getText().toString(), "yyyy-MM-dd");
                        // The span runs from the start of the first day to the end of the last
                        // day, so choosing the same day for both rows is valid.
                        long startTime = DateUtils.getDayStart(start);
                        long endTime = DateUtils.getDayEnd(end);

                        // An end before the start is dropped silently, so nothing is reported and
                        // the popup stays open.
                        if (endTime - startTime < 0)
                            return;

                        dateChangedListener.onDateChanged(v, startTime, endTime);
                    } catch (ParseException e) {
                        // A row that fails to parse is only logged, and no range is reported.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
