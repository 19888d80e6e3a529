/*
 * Provides a base screen for reports filtered by a time period: a tab row chooses day, week,
 * month, year or a custom range, and two Calendar fields hold the current start and end of that
 * period. Selecting a tab resets the end to now and recomputes both bounds, the previous and next
 * labels step the period by one unit, and the custom row opens a two-date picker. Each of these
 * ends in loadData, which is empty here for subclasses to fill. Subclasses read the bounds as
 * strings through getStartDateStr and getEndDateStr and the tab index through getCurrType.
 * initData must run before setDefaultValues, which works on the Calendars it creates, and initView
 * before setDefaultValues and bindEvents, which use the views it finds.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.view.DoubleDatePickerDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.util.Calendar;
import java.util.Date;

public class ReportFilterBaseActivity extends BaseFragmentOrmLiteActivity implements
        View.OnClickListener {

    /**
     * Overlay shown by setIsLoading(true); its click listener makes it clickable, so while visible
     * it takes taps meant for the views underneath.
     */
    private View coverView;
    private TextView txtDayBefore, txtDayAfter;
    private TextView txtCurrentDay;
    private TabLayout tabLayout;
    /**
     * Tab labels in tab order; a tab's position (0 day, 1 week, 2 month, 3 year, 4 custom) becomes
     * currType and picks the branch in resetCurrentTime, getTitleTimeText and the tab listener.
     */
    private int[] filterDates = {
            R.string.today_short,
            R.string.week_short,
            R.string.month_short,
            R.string.year_short,
            R.string.custom_date
    };
    private LinearLayout linearDefinedDateFilter;
    private TextView txtStartDate, txtEndDate;

    /**
     * Bounds of the current period. In day mode both fields point to the same Calendar object, so
     * changing one changes the other until currEndTime is replaced on the next tab selection.
     */
    private Calendar currStartTime, currEndTime;
    /**
     * Starts at 0, so the first period shown is the current day.
     */
    private int currType;
    private LoadingDialog loadingDialog;
    private boolean isLoading = false;

    /**
     * Creates both Calendars set to now and a loading dialog that back presses and outside taps
     * cannot dismiss; must run before setDefaultValues.
     */
    public void initData() {
        currStartTime = Calendar.getInstance();
        currEndTime = Calendar.getInstance();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Formats the start bound with DateUtils.formatDate; in day mode it equals getEndDateStr
     * because both fields share one Calendar.
     */
    public String getStartDateStr() {
        return DateUtils.formatDate(currStartTime.getTime());
    }

    public String getEndDateStr() {
        return DateUtils.formatDate(currEndTime.getTime());
    }

    @Override
    protected void initView() {
        super.initView();
        coverView=findView(R.id.view_cover);
        txtCurrentDay = (TextView) findView(R.id.txt_day);
        txtDayBefore = (TextView) findView(R.id.txt_day_before);
        txtDayAfter = (TextView) findView(R.id.txt_day_after);
        txtEndDate = (TextView) findView(R.id.txt_end_date);
        txtStartDate = (TextView) findView(R.id.txt_start_date);
        tabLayout = (TabLayout) findView(R.id.report_filter_tablayout);
        linearDefinedDateFilter = (LinearLayout) findView(R.id.linear_defined_date_filter);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        // Tabs are added before the listener is attached, so adding them raises no onTabSelected;
        // the initial period comes from the call at the end of this method instead.
        for (int filterDate : filterDates) {
            TabLayout.Tab tab = tabLayout.newTab().setText(filterDate);
            tabLayout.addTab(tab);

        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currType = tab.getPosition();
                // Resetting the end to now makes each tab start from the current period, so
                // stepping back three months, switching to week and then back to month shows the
                // current month again.
                currEndTime = Calendar.getInstance();
                resetCurrentTime(currType, 0);
                switch (tab.getPosition()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // The step labels prefix the tab's own text, so they name the previous or
                        // next unit of the selected tab.
                        txtDayBefore.setText("前一" + tab.getText());
                        txtDayAfter.setText("后一" + tab.getText());
                        linearDefinedDateFilter.setVisibility(View.GONE);
                        break;
                    case 4:
                        // custom period: show the start/end date picker row
                        linearDefinedDateFilter.setVisibility(View.VISIBLE);
                        // For custom, the start keeps whatever the previous tab left and the end
                        // is now, since resetCurrentTime leaves the bounds alone for type 4.
                        txtStartDate.setText(DateUtils.formatDate(currStartTime.getTime()));
                        txtEndDate.setText(DateUtils.formatDate(currEndTime.getTime()));
                        break;
                }
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Computes the initial day period and title for currType 0 without loading; loading is
        // left to the caller.
        resetCurrentTime(currType, 0);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The cover has no case in onClick; the listener only makes it catch taps.
        coverView.setOnClickListener(this);
        txtDayBefore.setOnClickListener(this);
        txtDayAfter.setOnClickListener(this);
        // Looks up the same custom-range row held in linearDefinedDateFilter; a tap anywhere on it
        // opens the date dialog.
        findView(R.id.linear_defined_date_filter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_day_before:
                // Each step reloads with the new bounds; for the custom type the bounds stay put,
                // so the load repeats the same range.
                resetCurrentTime(currType, -1);
                loadData();
                break;
            case R.id.txt_day_after:
                resetCurrentTime(currType, 1);
                loadData();
                break;
            case R.id.linear_defined_date_filter:
                showDateDialog();
                break;
        }
    }

    /**
     * Builds the header title from currEndTime for day, month and year, and from both bounds for
     * week; Calendar.MONTH is zero-based, so month index 2 is shown as 3. Custom returns an empty
     * string, blanking the title, while the range shows in the picker row.
     */
    private String getTitleTimeText(int type) {
        String title = "";
        switch (type) {
            case 0:
                title = DateUtils.formatDate(currEndTime.getTime());
                break;
            case 1:
                title = DateUtils.formatDate(currStartTime.getTime()) + " ~ " + DateUtils.formatDate(currEndTime.getTime());
                break;
            case 2:
                title = currEndTime.get(Calendar.YEAR) + " 年 " + (currEndTime.get(Calendar.MONTH) + 1) + " 月";
                break;
            case 3:
                title = currEndTime.get(Calendar.YEAR) + " 年";
                break;
            case 4:
                break;
        }
        return title;
    }

    /**
     * Moves the current period one step back (-1), forward (1) or keeps it (0),
     * recomputes the period bounds and refreshes the title.
     */
    private void resetCurrentTime(int type, int value) {
        switch (type) {
            case 0:
                // Only the end is shifted; the start is then derived from it, so the end is the
                // anchor for every period type.
                if (value == -1) {
                    DateUtils.subtract(Calendar.DAY_OF_YEAR, currEndTime, 1);
                } else if (value == 1) {
                    DateUtils.add(Calendar.DAY_OF_YEAR, currEndTime, 1);
                }
                // Assigns the reference rather than a copy, so the day range is a single Calendar
                // serving as both bounds.
                currStartTime = currEndTime;
                break;
            case 1:
                if (value == -1) {
                    DateUtils.subtract(Calendar.WEEK_OF_YEAR, currEndTime, 1);
                } else if (value == 1) {
                    DateUtils.add(Calendar.WEEK_OF_YEAR, currEndTime, 1);
                }
                // The start is taken before currEndTime is overwritten with the week end, so both
                // bounds come from the same shifted anchor.
                currStartTime.setTime(new Date(DateUtils.getWeekStartTime(currEndTime)));
                currEndTime.setTime(new Date(DateUtils.getWeekEndTime(currEndTime)));
                break;
            case 2:
                if (value == -1) {
                    DateUtils.subtract(Calendar.MONTH, currEndTime, 1);
                } else if (value == 1) {
                    DateUtils.add(Calendar.MONTH, currEndTime, 1);
                }

                // DateUtils returns Calendars that replace the fields; again the start must be
                // computed before the end is reassigned.
                currStartTime = DateUtils.getMonthStart(currEndTime);
                currEndTime = DateUtils.getMonthEnd(currEndTime);
                break;
            case 3:
                if (value == -1) {
                    DateUtils.subtract(Calendar.YEAR, currEndTime, 1);
                } else if (value == 1) {
                    DateUtils.add(Calendar.YEAR, currEndTime, 1);
                }

                currStartTime = DateUtils.getYearStart(currEndTime);
                currEndTime = DateUtils.getYearEnd(currEndTime);
                break;
            // Custom bounds change only through showDateDialog.
            case 4:

                break;
        }

        // Uses the field currType rather than the type argument; every caller passes currType, so
        // they agree.
        txtCurrentDay.setText(getTitleTimeText(currType));
    }

    private void showDateDialog() {
        // Opens the picker preset to the current bounds; Calendar.MONTH and the DatePicker month
        // passed back to the listener are both zero-based.
        final DoubleDatePickerDialog d = new DoubleDatePickerDialog(this, 0,
                new DoubleDatePickerDialog.OnDoubleDateSetListener() {

                    @Override
                    public void onDatesSelected(DatePicker start,
                                                int startYear, int startMonth, int startDayOfMonth,
                                                DatePicker end,
                                                int endYear, int endMonth, int endDayOfMonth) {

                        StringBuffer sb = new StringBuffer();
                        sb.append(startYear).append("-");
                        // Pads month and day to two digits: month index 0 and day 5 give 01 and
                        // 05.
                        sb.append((startMonth + 1) < 10 ? ("0" + (startMonth + 1))
                                : (startMonth + 1)).append("-");
                        sb.append(startDayOfMonth > 9 ? startDayOfMonth
                                : ("0" + startDayOfMonth));
                        txtStartDate.setText(sb.toString());
                        // startMonth + 1 - 1 is just startMonth, the zero-based value Calendar.set
                        // expects; hour, minute and second keep their previous values.
                        currStartTime.set(startYear, startMonth + 1-1, startDayOfMonth);

                        sb = new StringBuffer();
                        sb.append(endYear).append("-");
                        sb.append((endMonth + 1) < 10 ? ("0" + (endMonth + 1))
                                : (endMonth + 1)).append("-");
                        sb.append(endDayOfMonth > 9 ? endDayOfMonth
                                : ("0" + endDayOfMonth));
                        txtEndDate.setText(sb.toString());
                        // The load starts only after both bounds are set.
                        currEndTime.set(endYear, endMonth + 1-1, endDayOfMonth);
                        loadData();
                    }
                }, currStartTime.get(Calendar.YEAR), currStartTime.get(Calendar.MONTH),
                currStartTime.get(Calendar.DAY_OF_MONTH),
                currEndTime.get(Calendar.YEAR), currEndTime.get(Calendar.MONTH),
                currEndTime.get(Calendar.DAY_OF_MONTH));

        d.show();
    }

    /**
     * Hook called after every period change; empty here, so subclasses override it to fetch their
     * report for the current bounds.
     */
    public void loadData() {

    }

    /**
     * The null checks cover calls made before initData has created the dialog.
     */
    public void showLoadingDialog(){
        if(loadingDialog!=null){
            loadingDialog.show();
        }
    }
    public void hideLoadingDialog(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public int getCurrType() {
        return currType;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Shows the cover while loading and hides it otherwise; isLoading() reads the stored flag
     * back.
     */
    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if(isLoading){
            coverView.setVisibility(View.VISIBLE);
        }else{
            coverView.setVisibility(View.GONE);
        }
    }
}
