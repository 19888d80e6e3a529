/*
 * Lets the user edit a SearchFilter: a preset period or a custom date range, plus a cashier, a
 * salesman and a customer. The constructor inflates the layout, copies the filter's current values
 * into the views and binds every row to onClick, which routes each tap. Cashier, salesman and
 * customer picks come back through the StaffFragment and ContactSelectDialog callbacks and are
 * written into the filter at once. The period is written by saveFilter only after
 * validateDateRange passes on confirm, and then the same filter object goes to the
 * OnConfirmListener and the dialog closes.
 */
package com.dornemex.youshang.android.sale.ui.fund.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.SaleConstants;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.dialog.ContactSelectDialog;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.setting.StaffFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateFilterDialog extends BaseDialog implements View.OnClickListener, ContactSelectDialog.OnContackSelectListener, StaffFragment.OnStaffListener {

    private RelativeLayout allLayout;
    private RelativeLayout todayLayout;
    private RelativeLayout monthLayout;
    private RelativeLayout yearLayout;
    private RelativeLayout startDateLayout;
    private RelativeLayout endDateLayout;
    private RelativeLayout staffLayout;
    private RelativeLayout customerLayout;
    private RelativeLayout salesmanLayout;
    private ImageView allImage;
    private ImageView todayImage;
    private ImageView monthImage;
    private ImageView yearImage;

    private TextView startDateText;
    private TextView endDateText;
    private TextView staffText;
    private TextView customerText;
    private TextView salesmanText;
    private TextView confirmText;

    private Context context;

    /**
     * Check marks for the four preset periods in a fixed order, so an index equals a dateType
     * value: 0 all, 1 today, 2 month, 3 year. The custom range, -1, has no entry.
     */
    private List<ImageView> dateImages;

    /**
     * Current period choice; the initial 1 is replaced by the filter's value in fillFields before
     * any click can read it.
     */
    private int dateType = 1;

    //时间段选择的情况下，起始时间戳，结束时间戳
    private long startTime;
    /**
     * Filled only by validateDateRange when dateType is -1, then copied into the filter by
     * saveFilter.
     */
    private long endTime;

    /**
     * Held by reference and changed in place, so staff and customer picks reach the caller's
     * filter even if the dialog is closed without confirming.
     */
    private SearchFilter filter;

    private StaffFragment staffFragment;
    private ContactSelectDialog customerDialog;

    //是否是收银员选择
    private boolean isCashierSelect;
    /**
     * Receives the same filter instance that was passed to the constructor, after a confirm that
     * passed validation.
     */
    public interface OnConfirmListener {
        void onConfirm(SearchFilter filter);
    }

    private OnConfirmListener confirmListener;

    public DateFilterDialog(Context context, SearchFilter filter) {
        this(context, 0, filter);
    }

    public DateFilterDialog(Context context, int themeResId, SearchFilter filter) {
        super(context, themeResId);
        this.context = context;
        this.filter = filter;
        // Order matters: dateImages must exist before initViews adds to it, and the views must be
        // inflated before fillFields and bindClickListeners touch them.
        initDateImages();
        initViews();
        fillFields();
        bindClickListeners();
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    private void initDateImages() {
        dateImages = new ArrayList<>();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.sale_dialog_date_filter, null);
        allLayout = (RelativeLayout) rootView.findViewById(R.id.relative_all);
        todayLayout = (RelativeLayout) rootView.findViewById(R.id.relative_today);
        monthLayout = (RelativeLayout) rootView.findViewById(R.id.relative_month);
        yearLayout = (RelativeLayout) rootView.findViewById(R.id.relative_year);
        startDateLayout = (RelativeLayout) rootView.findViewById(R.id.relative_start_date);
        endDateLayout = (RelativeLayout) rootView.findViewById(R.id.relative_end_date);
        staffLayout = (RelativeLayout) rootView.findViewById(R.id.relative_staff);
        customerLayout = (RelativeLayout) rootView.findViewById(R.id.relative_customer);
        salesmanLayout = (RelativeLayout) rootView.findViewById(R.id.relative_salesman);
        allImage = (ImageView) rootView.findViewById(R.id.img_all);
        todayImage = (ImageView) rootView.findViewById(R.id.img_today);
        monthImage = (ImageView) rootView.findViewById(R.id.img_month);
        yearImage = (ImageView) rootView.findViewById(R.id.img_year);

        startDateText = (TextView) rootView.findViewById(R.id.txt_start_date);
        endDateText = (TextView) rootView.findViewById(R.id.txt_end_date);
        staffText = (TextView) rootView.findViewById(R.id.txt_staff);
        customerText = (TextView) rootView.findViewById(R.id.txt_customer);
        salesmanText = (TextView) rootView.findViewById(R.id.txt_salesman);
        confirmText = (TextView) rootView.findViewById(R.id.txt_confirm);

        dateImages.add(allImage);
        dateImages.add(todayImage);
        dateImages.add(monthImage);
        dateImages.add(yearImage);

        setContentView(rootView);
    }

    /**
     * 初始化日期控件的填充内容
     */
    private void fillFields() {
        // dateType must be -1 or 0 to 3; any other value makes dateImages.get throw.
        dateType = filter.getDateType();
        if (dateType != -1) {
            dateImages.get(dateType).setVisibility(View.VISIBLE);
        } else {
            // A custom range shows the saved timestamps as text; validateDateRange later parses
            // these texts with the yyyy-MM-dd pattern, so the two formats must agree.
            startDateText.setText(DateUtils.formatDate(filter.getTimeIntervalS()));
            endDateText.setText(DateUtils.formatDate(filter.getTimeIntervalE()));
        }

        if (filter.getCashierId() != null) {
            staffText.setText(filter.getCashierName());
        } else {
            // 有收银员ID的话，就优先显示
            // 如果没有收银员 ID
            // 判断当前登录的账号是否是管理员，如果是管理员就展示全部
            // 否则就展示当前登录人
            if(YSApplication.isAdmin()) {
                staffText.setText(context.getString(R.string.bill_all));
            }else if(SaleSession.getInstance().getStaff()!=null){
                staffText.setText(SaleSession.getInstance().getStaff().getName());
            }else{
                staffText.setText("");
            }
        }

        // Salesman and customer show the stored name, or the all label when the filter has no id.
        if (filter.getEmpId() != null) {
            salesmanText.setText(filter.getEmpName());
        } else {
            salesmanText.setText(context.getString(R.string.bill_all));
        }

        if (filter.getContackId() != null) {
            customerText.setText(filter.getContackName());
        } else {
            customerText.setText(context.getString(R.string.bill_all));
        }
    }

    /**
     * 绑定控件的点击事件处理
     */
    private void bindClickListeners() {
        allLayout.setOnClickListener(this);
        todayLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);

        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        staffLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        salesmanLayout.setOnClickListener(this);

        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Preset rows map to dateType 0 to 3 in the same order as dateImages.
        switch (v.getId()) {
            case R.id.relative_all:
                selectDateType(0);
                break;
            case R.id.relative_today:
                selectDateType(1);
                break;
            case R.id.relative_month:
                selectDateType(2);
                break;
            case R.id.relative_year:
                selectDateType(3);
                break;
            case R.id.relative_start_date:
                // Switching to custom keeps any date text already shown, so picking only one end
                // still validates against the other.
                selectDateType(-1);
                showDatePicker(startDateText);
                break;
            case R.id.relative_end_date:
                selectDateType(-1);
                showDatePicker(endDateText);
                break;
            case R.id.relative_salesman:
                showStaffDialog(false);
                break;
            case R.id.relative_customer:
                showCustomerDialog();
                break;
            case R.id.relative_staff:
                showStaffDialog(true);
                break;
            case R.id.txt_confirm:
                // Nothing is saved or closed unless the check passes; a failed check only shows a
                // toast and leaves the dialog open.
                if (validateDateRange()) {
                    saveFilter();
                    if (confirmListener != null) {
                        confirmListener.onConfirm(filter);
                    }
                    dismiss();
                }
                break;
            default :
                break;
        }
    }

    /**
     * Turns dateType into the filter's start and end timestamps and stores dateType too, so a
     * later dialog on this filter opens with the same choice.
     */
    private void saveFilter() {
        //筛选时间的处理
        switch (dateType) {
            case -1://自定义时间段
                filter.setTimeIntervalS(startTime);
                filter.setTimeIntervalE(endTime);
                break;
            case 0://全部
                filter.setTimeIntervalS(0L);
                filter.setTimeIntervalE(0L);
                break;
            case 1://今天
                filter.setTimeIntervalS(DateUtils.getTodayStart());
                filter.setTimeIntervalE(DateUtils.getTodayEnd());
                break;
            case 2://本月
                filter.setTimeIntervalS(DateUtils.getMonthStart());
                filter.setTimeIntervalE(DateUtils.getMonthEnd());
                break;
            case 3://全年
                filter.setTimeIntervalS(DateUtils.getYearStart());
                filter.setTimeIntervalE(DateUtils.getYearEnd());
                break;
            // Any other value leaves the stored interval untouched.
            default:
                break;
        }
        filter.setDateType(dateType);
    }

    /**
     * Only the custom range is checked; the preset choices always pass.
     */
    private boolean validateDateRange() {
        if (dateType == -1) {
            //如果筛选时间选择了自定义的话，判断时间设置是否正确
            String startTime = startDateText.getText().toString();
            String endTime = endDateText.getText().toString();

            // Text that fails to parse leaves the date null, which is then reported as a missing
            // date.
            Date start,end;
            try {
                start = DateUtils.parse(startTime, "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
                start = null;
            }
            try {
                end = DateUtils.parse(endTime, "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
                end = null;
            }
            if (start == null) {
                showToast("请选择开始日期");
                return false;
            }
            if (end == null) {
                showToast("请选择结束日期");
                return false;
            }
            // Equal dates pass, giving a one-day range.
            if (start.compareTo(end) > 0) {
                showToast("开始日期不能大于结束日期");
                return false;
            }

            //否则就直接选择时间，并保存筛选的条件
            this.startTime = DateUtils.getDayStart(start);
            this.endTime = DateUtils.getDayEnd(end);
        }
        return true;
    }

    /**
     * 选择时间片的类型
     * @param dateType 时间片类型，-1 为自定义时间段
     */
    private void selectDateType(int dateType) {
        // Hide the old check mark first; -1 has none, so it is skipped.
        if (this.dateType != -1) {
            dateImages.get(this.dateType).setVisibility(View.GONE);
        }
        this.dateType = dateType;
        if (this.dateType != -1) {
            dateImages.get(this.dateType).setVisibility(View.VISIBLE);
            //非自定义时间段时，将自定义的日期设置为空
            startDateText.setText("");
            endDateText.setText("");
        }
    }

    /**
     * Opens the picker at the date already in textView. It uses the current time from Calendar
     * when the text is empty, and the current date when the text fails to parse. The chosen day is
     * written back as text.
     */
    private void showDatePicker(final TextView textView) {
        Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(textView.getText().toString())) {
            Date date;
            try {
                date = DateUtils.parse(textView.getText().toString(), "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
                date = DateUtils.getCurrentDate();
            }
            c.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        StringBuffer dateString = new StringBuffer();
                        dateString.append(year).append("-");
                        // DatePicker months are zero-based, hence the +1. Month and day are padded
                        // to two digits, so monthOfYear 2 and dayOfMonth 5 give -03-05, matching
                        // the yyyy-MM-dd pattern used to parse it back.
                        dateString.append(((monthOfYear + 1) < 10) ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-");
                        dateString.append(dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth));
                        textView.setText(dateString.toString());
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 展示员工的筛选框
     *
     * @param isSelectCash 是否是选择收银员，false选择销售员
     */
    private void showStaffDialog(boolean isSelectCash) {
        // One StaffFragment is created once and reused for both rows, so this flag is what routes
        // its result in onStaffSelected.
        isCashierSelect = isSelectCash;
        if(staffFragment==null){
            staffFragment = new StaffFragment();
            staffFragment.setOnStaffListener(this);
        }
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isForSelect", true);
        // Arguments are replaced on every show; KEY_IS_QUERY_SALESMAN is the inverse of the
        // cashier flag.
        mBundle.putBoolean("KEY_IS_QUERY_SALESMAN", !isSelectCash);
        staffFragment.setArguments(mBundle);
        // The context must be a BaseFragmentActivity, or this cast throws.
        staffFragment.show(((BaseFragmentActivity) context).getSupportFragmentManager(), DateFilterDialog.class.getSimpleName());
    }

    @Override
    public void onStaffSelected(Staff staff) {
        if (staff != null) {
            if(isCashierSelect){
                filter.setCashierId(staff.getId());
                filter.setCashierName(staff.getName());
                staffText.setText(staff.getName());
                // An INVALID_ID pick still shows its name, but it leaves the cashier id and name
                // null in the filter, which fillFields treats as having no cashier.
                if (SaleConstants.INVALID_ID.equals(staff.getId())) {
                    filter.setCashierId(null);
                    filter.setCashierName(null);
                }
            }else{
                filter.setEmpId(staff.getId());
                filter.setEmpName(staff.getName());
                salesmanText.setText(staff.getName());
                // Same INVALID_ID rule as for the cashier, applied to the salesman fields.
                if (SaleConstants.INVALID_ID.equals(staff.getId())) {
                    filter.setEmpId(null);
                    filter.setEmpName(null);
                }
            }
        }
    }

    /**
     * 客户管理选择页面
     */
    private void showCustomerDialog() {
        // The customer dialog is also created once and reused on later taps.
        if (customerDialog == null) {
            customerDialog = new ContactSelectDialog(context);
            customerDialog.setOnContackSelectListener(this);
        }
        customerDialog.show();
    }

    @Override
    public void onContackSelect(Contack member) {
        if (member != null) {
            filter.setContackId(member.getId());
            filter.setContackName(member.getName());
            customerText.setText(member.getName());
            // Same INVALID_ID rule as for staff: the name stays shown while the filter's customer
            // is unset.
            if (SaleConstants.INVALID_ID.equals(member.getId())) {
                filter.setContackId(null);
                filter.setContackName(null);
            }
        }
    }
}
