/*
 * Shows and edits the receipt print settings that ReceiptPrinter loads and saves: printing right
 * away, print method, paper size, number of copies, header, footer and which bill fields get
 * printed. onCreateView reads the fragment arguments first, then initView binds every row and
 * hides or shows rows for the retail or non-retail edition. initView then loads one PrintSetting
 * and copies each of its values into a check mark or text box. Clicks flip values on that same
 * object and set hasChange. When the view is destroyed in the retail edition, savePrintSetting
 * writes the object back, along with the edited text, and a TextWatcher resets any copy count
 * above three.
 */
package com.dornemex.youshang.android.scm.ui.print;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.model.print.PrintSetting;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class PrinterSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag, used only by savePrintSetting when it writes the setting.
     */
    public final String TAG = PrinterSettingFragment.class.getSimpleName();

    /**
     * The single setting object shared by initView, onClick and savePrintSetting; it stays null
     * until initView loads it, so clicks and saving depend on initView having run.
     */
    private PrintSetting mPrintSetting;
    /**
     * Read from the arguments in initData; in the non-retail edition a true value hides the
     * other-expenses row.
     */
    private boolean mIsTranstypeOut = false;// 是否为出库单
    /**
     * Set by every click, including ids the switch does not handle, and by savePrintSetting when a
     * text box differs from the stored value; saving only happens when it is true.
     */
    private boolean hasChange = false;// 是否进行了修改

    /**
     * Each row is a click target that onClick maps to one setting; the iv_ image with the matching
     * suffix shows that setting's state.
     */
    private RelativeLayout rl_right_now;//实时打印
    private RelativeLayout rl_print_usb;
    private RelativeLayout rl_print_bluetooth;
    private EditText et_print_times;
    private RelativeLayout rl_paper_size_58;
    private RelativeLayout rl_paper_size_80;
    private LinearLayout rl_attribute;
    private LinearLayout rl_spec;
    private LinearLayout rl_unit;
    private LinearLayout rl_discount_amount;
    private LinearLayout rl_total_tax;
    private LinearLayout rl_other_expenses;
    private LinearLayout rl_clearing_account;
    private LinearLayout rl_remark;
    private LinearLayout rl_time;
    private LinearLayout rl_barcode;
    private LinearLayout rl_line_discount;
    private LinearLayout rl_points;
    private LinearLayout rl_total_points;
    private LinearLayout rl_total_debt;

    /**
     * This switch changes its drawable between open and closed, while the other iv_ marks below
     * switch between VISIBLE and GONE.
     */
    private ImageView iv_right_now;// 实时打印开关
    private ImageView iv_print_usb;
    private ImageView iv_print_bluetooth;
    private ImageView iv_paper_size_58;
    private ImageView iv_paper_size_80;
    /**
     * For every check mark like this one, VISIBLE means the matching PrintSetting flag is on.
     */
    private ImageView iv_attribute;// 商品属性
    private ImageView iv_spec;
    private ImageView iv_unit;
    private ImageView iv_discount_amount;// 优惠
    private ImageView iv_total_tax;
    private ImageView iv_other_expenses;
    private ImageView iv_clearing_account;// 结算方式
    private ImageView iv_remark;
    private LinearLayout ll_header;//打印标题设置
    private EditText et_header;//打印标题内容
    private ImageView iv_time;
    private ImageView iv_barcode;// 商品条码
    private ImageView iv_line_discount;// 商品优惠
    private ImageView iv_points;//积分
    private ImageView iv_total_points;//当前积分
    private ImageView iv_total_debt;//应收账款
    private EditText et_footer;//页脚


    /**
     * Shown only in the retail edition, which is the only edition whose print-method rows appear.
     */
    private LinearLayout layout_print_method;//打印方式

    /**
     * Argument key read by initData; when it is absent, the bill is treated as not outbound.
     */
    public static final String KEY_TRANSTYPE_OUT_BILL = "KEY_TRANSTYPE_OUT_BILL";// 是否为出库单

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_printer_setting,
                container, false);

        // initData must run before initView, because initView reads mIsTranstypeOut to decide
        // whether the other-expenses row appears.
        initData();
        initView(contentView);
        return contentView;
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        // Adds nothing to the base handler; every message is passed straight to super.
        return super.uiHandlerCallback(msg);
    }

    private void initData() {
        // Without arguments, mIsTranstypeOut keeps its default of false.
        if (getArguments() != null) {
            mIsTranstypeOut = getArguments().getBoolean(KEY_TRANSTYPE_OUT_BILL, false);
        }
    }

    @Override
    protected void initView(View rootView) {
        layout_print_method = (LinearLayout) rootView.findViewById(R.id.layout_print_method);

        rl_right_now = (RelativeLayout) rootView.findViewById(R.id.rl_right_now);
        rl_print_usb = (RelativeLayout) rootView.findViewById(R.id.rl_print_usb);
        rl_print_bluetooth = (RelativeLayout) rootView.findViewById(R.id.rl_print_bluetooth);
        rl_paper_size_58 = (RelativeLayout) rootView.findViewById(R.id.rl_paper_size_58);
        rl_paper_size_80 = (RelativeLayout) rootView.findViewById(R.id.rl_paper_size_80);
        rl_attribute = (LinearLayout) rootView.findViewById(R.id.rl_attribute);
        rl_spec = (LinearLayout) rootView.findViewById(R.id.rl_spec);
        rl_unit = (LinearLayout) rootView.findViewById(R.id.rl_unit);
        rl_discount_amount = (LinearLayout) rootView.findViewById(R.id.rl_discount_amount);
        rl_total_tax = (LinearLayout) rootView.findViewById(R.id.rl_total_tax);
        rl_other_expenses = (LinearLayout) rootView.findViewById(R.id.rl_other_expenses);
        rl_clearing_account = (LinearLayout) rootView.findViewById(R.id.rl_clearing_account);
        rl_remark = (LinearLayout) rootView.findViewById(R.id.rl_remark);
        rl_time = (LinearLayout) rootView.findViewById(R.id.rl_time);
        rl_barcode = (LinearLayout) rootView.findViewById(R.id.rl_barcode);
        rl_line_discount = (LinearLayout) rootView.findViewById(R.id.rl_line_discount);
        rl_points = (LinearLayout) rootView.findViewById(R.id.rl_points);
        rl_total_points = (LinearLayout) rootView.findViewById(R.id.rl_total_points);
        rl_total_debt = (LinearLayout) rootView.findViewById(R.id.rl_total_debt);

        // Every row uses this fragment as its listener, so all toggles go through the single
        // switch in onClick.
        rl_right_now.setOnClickListener(this);
        rl_print_usb.setOnClickListener(this);
        rl_print_bluetooth.setOnClickListener(this);
        rl_paper_size_58.setOnClickListener(this);
        rl_paper_size_80.setOnClickListener(this);
        rl_attribute.setOnClickListener(this);
        rl_spec.setOnClickListener(this);
        rl_unit.setOnClickListener(this);
        rl_discount_amount.setOnClickListener(this);
        rl_total_tax.setOnClickListener(this);
        rl_other_expenses.setOnClickListener(this);
        rl_clearing_account.setOnClickListener(this);
        rl_remark.setOnClickListener(this);
        rl_time.setOnClickListener(this);
        rl_barcode.setOnClickListener(this);
        rl_line_discount.setOnClickListener(this);
        rl_points.setOnClickListener(this);
        rl_total_points.setOnClickListener(this);
        rl_total_debt.setOnClickListener(this);

        // In tablet landscape mode the two spacer views are INVISIBLE, which keeps their space;
        // otherwise they are GONE and take no space.
        if (getArguments() != null && getArguments().getBoolean("KEY_TABLET_LAND_MODE")) {
            findView(rootView, R.id.view_1).setVisibility(View.INVISIBLE);
            findView(rootView, R.id.view_2).setVisibility(View.INVISIBLE);
        } else {
            findView(rootView, R.id.view_1).setVisibility(View.GONE);
            findView(rootView, R.id.view_2).setVisibility(View.GONE);
        }

        // The retail edition shows print method, barcode, line discount and points rows and hides
        // attribute, spec, tax, other expenses, clearing account and debt rows; the non-retail
        // branch does the reverse.
        if (YSApplication.isRetailEdition()) {
            layout_print_method.setVisibility(View.VISIBLE);
            rl_attribute.setVisibility(View.GONE);
            rl_spec.setVisibility(View.GONE);
            rl_total_tax.setVisibility(View.GONE);
            rl_other_expenses.setVisibility(View.GONE);
            rl_clearing_account.setVisibility(View.GONE);

            rl_barcode.setVisibility(View.VISIBLE);
            rl_line_discount.setVisibility(View.VISIBLE);
            rl_points.setVisibility(View.VISIBLE);
            rl_total_points.setVisibility(View.VISIBLE);
            // The debt row is hidden in retail whatever isPrintTotalDebt holds, so a stored true
            // value has no row here that could turn it off.
            rl_total_debt.setVisibility(View.GONE);
        } else {
            layout_print_method.setVisibility(View.GONE);
            rl_attribute.setVisibility(View.VISIBLE);
            rl_spec.setVisibility(View.VISIBLE);
            rl_total_tax.setVisibility(View.VISIBLE);
            // Outbound bills get no other-expenses row in the non-retail edition.
            if (mIsTranstypeOut) {
                rl_other_expenses.setVisibility(View.GONE);
            } else {
                rl_other_expenses.setVisibility(View.VISIBLE);
            }
            rl_clearing_account.setVisibility(View.VISIBLE);

            rl_barcode.setVisibility(View.GONE);
            rl_line_discount.setVisibility(View.GONE);
            rl_points.setVisibility(View.GONE);
            rl_total_points.setVisibility(View.GONE);
            // The debt row appears only when the user may query the ContactDebtReport right.
            if (UserRightManager.getInstance().canQuery(
                    "ContactDebtReport")) {
                rl_total_debt.setVisibility(View.VISIBLE);
            } else {
                rl_total_debt.setVisibility(View.GONE);
            }

        }

        // Every check mark and text box set below mirrors a value read from this object.
        mPrintSetting = ReceiptPrinter.loadPrintSetting();

        iv_right_now = (ImageView) rootView.findViewById(R.id.iv_right_now);
        // The flag is inverted: true means do not print right away, so it shows the closed switch.
        if (mPrintSetting.notPrintRightNow) {
            iv_right_now.setImageResource(R.drawable.switch_close);
        } else {
            iv_right_now.setImageResource(R.drawable.switch_open);
        }
        iv_print_usb = (ImageView) rootView.findViewById(R.id.iv_print_usb);
        iv_print_bluetooth = (ImageView) rootView.findViewById(R.id.iv_print_bluetooth);

        // Method 1 marks the USB row and 2 marks the Bluetooth row; any other value leaves both
        // unmarked, so no method looks chosen until the user taps one.
        if (mPrintSetting.printMethod == 1) {
            iv_print_usb.setVisibility(View.VISIBLE);
            iv_print_bluetooth.setVisibility(View.GONE);
        } else if (mPrintSetting.printMethod == 2) {
            iv_print_usb.setVisibility(View.GONE);
            iv_print_bluetooth.setVisibility(View.VISIBLE);
        } else {
            iv_print_usb.setVisibility(View.GONE);
            iv_print_bluetooth.setVisibility(View.GONE);
        }

        et_print_times = (EditText) rootView.findViewById(R.id.et_print_times);
        // The text is set before the watcher is attached, so loading a stored value does not run
        // the over-three check.
        et_print_times.setText(String.valueOf(mPrintSetting.printTimes));
        et_print_times.addTextChangedListener(printTimesWatcher);

        iv_paper_size_58 = (ImageView) rootView.findViewById(R.id.iv_paper_size_58);
        iv_paper_size_80 = (ImageView) rootView.findViewById(R.id.iv_paper_size_80);

        // Size 16 marks the 58 row and 24 marks the 80 row; any other stored value leaves both
        // unmarked.
        if (mPrintSetting.printPaperSize == 16) {
            iv_paper_size_58.setVisibility(View.VISIBLE);
            iv_paper_size_80.setVisibility(View.GONE);
        } else if (mPrintSetting.printPaperSize == 24) {
            iv_paper_size_58.setVisibility(View.GONE);
            iv_paper_size_80.setVisibility(View.VISIBLE);
        } else {
            iv_paper_size_58.setVisibility(View.GONE);
            iv_paper_size_80.setVisibility(View.GONE);
        }

        // Each block from here on shows one boolean flag as its check mark, and onClick keeps flag
        // and mark the same.
        iv_attribute = (ImageView) rootView.findViewById(R.id.iv_attribute);

        if (mPrintSetting.isPrintAttribute) {
            iv_attribute.setVisibility(View.VISIBLE);
        } else {
            iv_attribute.setVisibility(View.GONE);
        }

        iv_spec = (ImageView) rootView.findViewById(R.id.iv_spec);
        if (mPrintSetting.isPrintSpec) {
            iv_spec.setVisibility(View.VISIBLE);
        } else {
            iv_spec.setVisibility(View.GONE);
        }

        iv_unit = (ImageView) rootView.findViewById(R.id.iv_unit);
        if (mPrintSetting.isPrintUnit) {
            iv_unit.setVisibility(View.VISIBLE);
        } else {
            iv_unit.setVisibility(View.GONE);
        }

        iv_discount_amount = (ImageView) rootView.findViewById(R.id.iv_discount_amount);
        if (mPrintSetting.isPrintDiscountAmount) {
            iv_discount_amount.setVisibility(View.VISIBLE);
        } else {
            iv_discount_amount.setVisibility(View.GONE);
        }

        iv_total_tax = (ImageView) rootView.findViewById(R.id.iv_total_tax);
        if (mPrintSetting.isPrintTotalTax) {
            iv_total_tax.setVisibility(View.VISIBLE);
        } else {
            iv_total_tax.setVisibility(View.GONE);
        }

        iv_other_expenses = (ImageView) rootView.findViewById(R.id.iv_other_expenses);
        if (mPrintSetting.isPrintOtherExpenses) {
            iv_other_expenses.setVisibility(View.VISIBLE);
        } else {
            iv_other_expenses.setVisibility(View.GONE);
        }

        iv_clearing_account = (ImageView) rootView.findViewById(R.id.iv_clearing_account);
        if (mPrintSetting.isPrintClearingAccount) {
            iv_clearing_account.setVisibility(View.VISIBLE);
        } else {
            iv_clearing_account.setVisibility(View.GONE);
        }

        iv_remark = (ImageView) rootView.findViewById(R.id.iv_remark);
        if (mPrintSetting.isPrintRemark) {
            iv_remark.setVisibility(View.VISIBLE);
        } else {
            iv_remark.setVisibility(View.GONE);
        }

        iv_time = (ImageView) rootView.findViewById(R.id.iv_time);
        if (mPrintSetting.isPrintTime) {
            iv_time.setVisibility(View.VISIBLE);
        } else {
            iv_time.setVisibility(View.GONE);
        }

        iv_barcode = (ImageView) rootView.findViewById(R.id.iv_barcode);
        if (mPrintSetting.isPrintBarcode) {
            iv_barcode.setVisibility(View.VISIBLE);
        } else {
            iv_barcode.setVisibility(View.GONE);
        }

        iv_line_discount = (ImageView) rootView.findViewById(R.id.iv_line_discount);
        if (mPrintSetting.isPrintLineDiscount) {
            iv_line_discount.setVisibility(View.VISIBLE);
        } else {
            iv_line_discount.setVisibility(View.GONE);
        }

        iv_points = (ImageView) rootView.findViewById(R.id.iv_points);
        if (mPrintSetting.isPrintPoints) {
            iv_points.setVisibility(View.VISIBLE);
        } else {
            iv_points.setVisibility(View.GONE);
        }

        iv_total_points = (ImageView) rootView.findViewById(R.id.iv_total_points);
        if (mPrintSetting.isPrintTotalPoints) {
            iv_total_points.setVisibility(View.VISIBLE);
        } else {
            iv_total_points.setVisibility(View.GONE);
        }

        iv_total_debt = (ImageView) rootView.findViewById(R.id.iv_total_debt);
        if (mPrintSetting.isPrintTotalDebt) {
            iv_total_debt.setVisibility(View.VISIBLE);
        } else {
            iv_total_debt.setVisibility(View.GONE);
        }

        et_footer = (EditText) rootView.findViewById(R.id.et_footer);
        // A null footer is shown as an empty box, but savePrintSetting compares the box to the raw
        // field: text "" against a null footer gives "".equals(null) false, so hasChange is set
        // and the footer is saved as "".
        et_footer.setText(mPrintSetting.footer == null ? "" : mPrintSetting.footer);

        ll_header = (LinearLayout) rootView.findViewById(R.id.ll_header);
        // Only the retail edition shows the header row here; otherwise it keeps the visibility
        // given in the layout.
        if (YSApplication.isRetailEdition()) {
            ll_header.setVisibility(View.VISIBLE);
        }
        et_header = (EditText) rootView.findViewById(R.id.et_header);
        // A null header is shown as empty, with the same save effect as the footer above.
        et_header.setText(mPrintSetting.header == null ? "" : mPrintSetting.header);
    }

    @Override
    public void onClick(View v) {
        // Toggle rows flip one flag and its check mark together; choice pairs (method, paper size)
        // mark one row, unmark the other and store the value that initView maps back to that row.
        switch (v.getId()) {
            // 商品单位
            case R.id.rl_unit:
                if (mPrintSetting.isPrintUnit) {
                    mPrintSetting.isPrintUnit = false;
                    iv_unit.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintUnit = true;
                    iv_unit.setVisibility(View.VISIBLE);
                }
                break;
            // 实时打印
            case R.id.rl_right_now:
                if (mPrintSetting.notPrintRightNow) {
                    mPrintSetting.notPrintRightNow = false;
                    iv_right_now.setImageResource(R.drawable.switch_open);
                } else {
                    mPrintSetting.notPrintRightNow = true;
                    iv_right_now.setImageResource(R.drawable.switch_close);
                }
                break;
            case R.id.rl_print_usb:
                iv_print_usb.setVisibility(View.VISIBLE);
                iv_print_bluetooth.setVisibility(View.GONE);
                // Stores 1, the value that initView maps to the USB mark.
                mPrintSetting.printMethod = 1;
                break;
            case R.id.rl_print_bluetooth:
                iv_print_usb.setVisibility(View.GONE);
                iv_print_bluetooth.setVisibility(View.VISIBLE);
                // Stores 2, the value that initView maps to the Bluetooth mark.
                mPrintSetting.printMethod = 2;
                break;
            case R.id.rl_paper_size_58:
                iv_paper_size_58.setVisibility(View.VISIBLE);
                iv_paper_size_80.setVisibility(View.GONE);
                // Stores 16, the value that initView maps to the 58 row.
                mPrintSetting.printPaperSize = 16;
                break;
            case R.id.rl_paper_size_80:
                iv_paper_size_58.setVisibility(View.GONE);
                iv_paper_size_80.setVisibility(View.VISIBLE);
                // Stores 24, the value that initView maps to the 80 row.
                mPrintSetting.printPaperSize = 24;
                break;
            // 商品条码
            case R.id.rl_barcode:
                if (mPrintSetting.isPrintBarcode) {
                    mPrintSetting.isPrintBarcode = false;
                    iv_barcode.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintBarcode = true;
                    iv_barcode.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_attribute:
                if (mPrintSetting.isPrintAttribute) {
                    mPrintSetting.isPrintAttribute = false;
                    iv_attribute.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintAttribute = true;
                    iv_attribute.setVisibility(View.VISIBLE);
                }
                break;
            //商品规格
            case R.id.rl_spec:
                if (mPrintSetting.isPrintSpec) {
                    mPrintSetting.isPrintSpec = false;
                    iv_spec.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintSpec = true;
                    iv_spec.setVisibility(View.VISIBLE);
                }
                break;
            //商品优惠
            case R.id.rl_line_discount:
                if (mPrintSetting.isPrintLineDiscount) {
                    mPrintSetting.isPrintLineDiscount = false;
                    iv_line_discount.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintLineDiscount = true;
                    iv_line_discount.setVisibility(View.VISIBLE);
                }
                break;
            // 优惠金额
            case R.id.rl_discount_amount:
                if (mPrintSetting.isPrintDiscountAmount) {
                    mPrintSetting.isPrintDiscountAmount = false;
                    iv_discount_amount.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintDiscountAmount = true;
                    iv_discount_amount.setVisibility(View.VISIBLE);
                }
                break;
            // 税额合计
            case R.id.rl_total_tax:
                if (mPrintSetting.isPrintTotalTax) {
                    mPrintSetting.isPrintTotalTax = false;
                    iv_total_tax.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintTotalTax = true;
                    iv_total_tax.setVisibility(View.VISIBLE);
                }
                break;
            // 其他费用
            case R.id.rl_other_expenses:
                if (mPrintSetting.isPrintOtherExpenses) {
                    mPrintSetting.isPrintOtherExpenses = false;
                    iv_other_expenses.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintOtherExpenses = true;
                    iv_other_expenses.setVisibility(View.VISIBLE);
                }
                break;
            // 结算方式
            case R.id.rl_clearing_account:
                if (mPrintSetting.isPrintClearingAccount) {
                    mPrintSetting.isPrintClearingAccount = false;
                    iv_clearing_account.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintClearingAccount = true;
                    iv_clearing_account.setVisibility(View.VISIBLE);
                }
                break;
            // 应收账款
            case R.id.rl_total_debt:
                if (mPrintSetting.isPrintTotalDebt) {
                    mPrintSetting.isPrintTotalDebt = false;
                    iv_total_debt.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintTotalDebt = true;
                    iv_total_debt.setVisibility(View.VISIBLE);
                }
                break;
            // 备注
            case R.id.rl_remark:
                if (mPrintSetting.isPrintRemark) {
                    mPrintSetting.isPrintRemark = false;
                    iv_remark.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintRemark = true;
                    iv_remark.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_points:
                if (mPrintSetting.isPrintPoints) {
                    mPrintSetting.isPrintPoints = false;
                    iv_points.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintPoints = true;
                    iv_points.setVisibility(View.VISIBLE);
                }
                break;
            // 当前积分
            case R.id.rl_total_points:
                if (mPrintSetting.isPrintTotalPoints) {
                    mPrintSetting.isPrintTotalPoints = false;
                    iv_total_points.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintTotalPoints = true;
                    iv_total_points.setVisibility(View.VISIBLE);
                }
                break;
            // 打印时间
            case R.id.rl_time:
                if (mPrintSetting.isPrintTime) {
                    mPrintSetting.isPrintTime = false;
                    iv_time.setVisibility(View.GONE);
                } else {
                    mPrintSetting.isPrintTime = true;
                    iv_time.setVisibility(View.VISIBLE);
                }
                break;
            // Unhandled ids still fall through to the change flag below, so any click marks the
            // setting as changed.
            default:
                break;
        }

        // 修改标记
        hasChange = true;
    }

    @Override
    public void onDestroyView() {
        // Only the retail edition saves on teardown; in other editions nothing is written here,
        // though savePrintSetting is public for other callers.
        super.onDestroyView();

        // Saving happens after super.onDestroyView, yet it still reads the fields set in initView,
        // which keep their text.
        if (YSApplication.isRetailEdition()) {
            savePrintSetting();
        }
        ((BaseFragmentActivity)getActivity()).hideSoftInput();
    }

    public void savePrintSetting() {
        // When the fragment is not added, nothing is compared or saved.
        if (isAdded()) {
            // Each box is trimmed before comparing; for example, printTimes 2 with " 2 " in the
            // box gives "2", which matches, so that box alone does not mark a change.
            if (!et_footer.getText().toString().trim()
                    .equals(mPrintSetting.footer) ||
                    !et_header.getText().toString().trim()
                            .equals(mPrintSetting.header) ||
                    !et_print_times.getText().toString().trim()
                            .equals(String.valueOf(mPrintSetting.printTimes))) {
                hasChange = true;
            }
            // Taps and text edits both lead here; the whole object is written, not only the
            // changed parts.
            if (hasChange) {
                Logger.info(TAG, "save print setting");
                // Header and footer are stored trimmed, so leading and trailing spaces the user
                // typed are dropped.
                mPrintSetting.footer = et_footer.getText().toString().trim();
                mPrintSetting.header = et_header.getText().toString().trim();

                String printTime = et_print_times.getText().toString().trim();
                // An empty copy box is saved as one copy; for example, clearing the box and
                // leaving stores printTimes 1.
                printTime = TextUtils.isEmpty(printTime) ? String.valueOf(1) : printTime;// 未填写时默认打印一份
                // Integer.valueOf parses the text; a string that is not an integer makes it throw
                // NumberFormatException.
                mPrintSetting.printTimes = Integer.valueOf(printTime);

                // Only called when hasChange is true, so opening and closing the screen without
                // edits writes nothing.
                ReceiptPrinter.savePrintSetting(mPrintSetting);
            }
        }
    }

    /**
     * Limits the copy count while the user types; values above three are replaced with one.
     */
    private TextWatcher printTimesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the box itself rather than s; both hold the same text at this point, and the
            // text is trimmed before parsing.
            String printTime = et_print_times.getText().toString().trim();
            // For example, typing "5" gives 5 > 3, so the box becomes "1" and a toast appears;
            // setText calls this watcher again with "1", which passes the check, so it does not
            // loop.
            if (!TextUtils.isEmpty(printTime) && Integer.valueOf(printTime) > 3) {
                et_print_times.setText(String.valueOf(1));
                // Selecting all of the reset text lets the next keystroke replace it instead of
                // adding digits after the 1.
                et_print_times.setSelection(0, et_print_times.length());
                showToast(getString(R.string.sale_print_times_upperbound));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
