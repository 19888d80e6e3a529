/*
 * Edits the label printer settings held in a PrintLabelSetting loaded from ReceiptPrinter when the
 * view is created. setViewData mirrors that object onto the views: the master switch image, one
 * check icon per printable field, the before/after time radios and the method button text. Each
 * row click flips one boolean together with its icon. The radios write a time code, the method
 * dialog writes the method name, and reset swaps in a freshly constructed setting. Changes stay in
 * memory until onDestroyView, or an outside call to savePrintLabelSetting, writes the object back
 * through ReceiptPrinter.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.model.print.printlabel.PrintLabelSetting;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

public class SalePrinterLabelSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public final String TAG = SalePrinterLabelSettingFragment.class.getSimpleName();

    /**
     * The single working copy of the settings. Every handler reads this field at call time, so
     * replacing it on reset redirects all later edits, including those from the cached method
     * dialog.
     */
    private PrintLabelSetting mPrintLabelSetting;

    private RelativeLayout rlOpen;
    private LinearLayout llName;
    private LinearLayout llCount;
    private LinearLayout llPrice;
    private LinearLayout llTime;
    private LinearLayout llNo;
    private LinearLayout llAddress;
    private LinearLayout llContack;
    private LinearLayout llMethod;
    private ImageView ivOpen;
    private RadioButton rbBefore;
    private RadioButton rbAfter;
    private ImageView ivName;
    private ImageView ivCount;
    private ImageView ivPrice;
    private ImageView ivTime;
    private ImageView ivNo;
    private ImageView ivAddress;
    private ImageView ivContack;
    private ImageView ivMethod;
    private TextView btnMethod;
    private Button btnReset;
    /**
     * Created on the first tap of the method button and reused after that.
     */
    private LabelPrinterMethodDialog mMethodDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result is discarded; the view inflated below is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sale_label_printer_setting, container,
                false);
        // The setting must be loaded before setViewData dereferences it, and initView must run
        // first so that views and listeners exist.
        initData();
        initView(view);
        setViewData();
        return view;
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        return super.uiHandlerCallback(msg);
    }

    private void initData() {
        mPrintLabelSetting = ReceiptPrinter.loadLabelSetting();
    }


    /**
     * 初始化控件
     */
    @Override
    protected void initView(View view) {
        rlOpen = findView(view, R.id.rl_open);
        llName = findView(view, R.id.ll_name);
        llCount = findView(view, R.id.ll_count);
        llPrice = findView(view, R.id.ll_price);
        llTime = findView(view, R.id.ll_time);
        llNo = findView(view, R.id.ll_no);
        llAddress = findView(view, R.id.ll_address);
        llContack = findView(view, R.id.ll_contack);
        llMethod = findView(view, R.id.ll_method);
        ivOpen = findView(view, R.id.iv_open);
        rbBefore = findView(view, R.id.rb_before);
        rbAfter= findView(view, R.id.rb_after);
        ivName = findView(view, R.id.iv_name);
        ivCount = findView(view, R.id.iv_count);
        ivPrice = findView(view, R.id.iv_price);
        ivTime = findView(view, R.id.iv_time);
        ivNo = findView(view, R.id.iv_no);
        ivAddress = findView(view, R.id.iv_address);
        ivContack = findView(view, R.id.iv_contack);
        ivMethod = findView(view, R.id.iv_method);
        btnMethod = findView(view, R.id.btn_method);
        btnReset = findView(view, R.id.btn_reset);

        // Every row and both buttons route to onClick, which switches on the view id.
        rlOpen.setOnClickListener(this);
        llName.setOnClickListener(this);
        llCount.setOnClickListener(this);
        llPrice.setOnClickListener(this);
        llTime.setOnClickListener(this);
        llNo.setOnClickListener(this);
        llAddress.setOnClickListener(this);
        llContack.setOnClickListener(this);
        llMethod.setOnClickListener(this);
        btnMethod.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        // Listeners are attached here, before setViewData, so its setChecked calls already pass
        // through onCheckedChanged.
        rbBefore.setOnCheckedChangeListener(this);
        rbAfter.setOnCheckedChangeListener(this);

        // With the KEY_TABLET_LAND_MODE argument set to true, view_1 and view_2 are INVISIBLE and
        // keep their space. Otherwise, including when no arguments were given, they are GONE and
        // take no room.
        if (getArguments() != null && getArguments().getBoolean("KEY_TABLET_LAND_MODE")) {
            findView(view, R.id.view_1).setVisibility(View.INVISIBLE);
            findView(view, R.id.view_2).setVisibility(View.INVISIBLE);
        } else {
            findView(view, R.id.view_1).setVisibility(View.GONE);
            findView(view, R.id.view_2).setVisibility(View.GONE);
        }
    }

    private void setViewData() {
        // Code "a" checks the before radio, "b" the after one, and anything else, null included,
        // leaves both unchecked. onCheckedChanged writes only on a check, so these calls rewrite
        // the same "a" or "b" and never overwrite an unknown code.
        if ("a".equals(mPrintLabelSetting.time)) {
            rbBefore.setChecked(true);
            rbAfter.setChecked(false);
        } else if ("b".equals(mPrintLabelSetting.time)) {
            rbBefore.setChecked(false);
            rbAfter.setChecked(true);
        } else {
            rbBefore.setChecked(false);
            rbAfter.setChecked(false);
        }

        // The switch image reflects whether label printing is on at all.
        if (mPrintLabelSetting.isPrintOpen) {
            ivOpen.setImageResource(R.drawable.switch_open);
        } else {
            ivOpen.setImageResource(R.drawable.switch_close);
        }

        // Each field's icon is VISIBLE when that field is printed and GONE when not; onClick keeps
        // every such pair in step.
        if (mPrintLabelSetting.isPrintName) {
            ivName.setVisibility(View.VISIBLE);
        } else {
            ivName.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintCount) {
            ivCount.setVisibility(View.VISIBLE);
        } else {
            ivCount.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintPrice) {
            ivPrice.setVisibility(View.VISIBLE);
        } else {
            ivPrice.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintTime) {
            ivTime.setVisibility(View.VISIBLE);
        } else {
            ivTime.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintNo) {
            ivNo.setVisibility(View.VISIBLE);
        } else {
            ivNo.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintAddress) {
            ivAddress.setVisibility(View.VISIBLE);
        } else {
            ivAddress.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintContack) {
            ivContack.setVisibility(View.VISIBLE);
        } else {
            ivContack.setVisibility(View.GONE);
        }

        if (mPrintLabelSetting.isPrintMethod) {
            ivMethod.setVisibility(View.VISIBLE);
        } else {
            ivMethod.setVisibility(View.GONE);
        }
        // The method name is shown as the button label without any mapping.
        btnMethod.setText(mPrintLabelSetting.method);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each toggle case changes the boolean and its view together, so screen and model
            // agree. For example, tapping the name row while isPrintName is true sets it false and
            // hides ivName.
            case R.id.rl_open: {
                if (mPrintLabelSetting.isPrintOpen) {
                    mPrintLabelSetting.isPrintOpen = false;
                    ivOpen.setImageResource(R.drawable.switch_close);
                } else {
                    mPrintLabelSetting.isPrintOpen = true;
                    ivOpen.setImageResource(R.drawable.switch_open);
                }
            }
            break;
            case R.id.ll_name: {
                if (mPrintLabelSetting.isPrintName) {
                    mPrintLabelSetting.isPrintName = false;
                    ivName.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintName = true;
                    ivName.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_count: {
                if (mPrintLabelSetting.isPrintCount) {
                    mPrintLabelSetting.isPrintCount = false;
                    ivCount.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintCount = true;
                    ivCount.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_price: {
                if (mPrintLabelSetting.isPrintPrice) {
                    mPrintLabelSetting.isPrintPrice = false;
                    ivPrice.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintPrice = true;
                    ivPrice.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_time: {
                if (mPrintLabelSetting.isPrintTime) {
                    mPrintLabelSetting.isPrintTime = false;
                    ivTime.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintTime = true;
                    ivTime.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_no: {
                if (mPrintLabelSetting.isPrintNo) {
                    mPrintLabelSetting.isPrintNo = false;
                    ivNo.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintNo = true;
                    ivNo.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_address: {
                if (mPrintLabelSetting.isPrintAddress) {
                    mPrintLabelSetting.isPrintAddress = false;
                    ivAddress.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintAddress = true;
                    ivAddress.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_contack: {
                if (mPrintLabelSetting.isPrintContack) {
                    mPrintLabelSetting.isPrintContack = false;
                    ivContack.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintContack = true;
                    ivContack.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.ll_method: {
                if (mPrintLabelSetting.isPrintMethod) {
                    mPrintLabelSetting.isPrintMethod = false;
                    ivMethod.setVisibility(View.GONE);
                } else {
                    mPrintLabelSetting.isPrintMethod = true;
                    ivMethod.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.btn_method: {
                // The confirm listener writes the chosen name into whichever setting object the
                // field holds at confirm time, then relabels the button.
                if (mMethodDialog == null) {
                    mMethodDialog = new LabelPrinterMethodDialog(getActivity(), new LabelPrinterMethodDialog.OnMethodConfirmListener() {
                        @Override
                        public void onConfirm(String methodName) {
                            mPrintLabelSetting.method = methodName;
                            btnMethod.setText(mPrintLabelSetting.method);
                        }
                    });
                }
                // The current method is passed on every show, so the reused dialog reflects a
                // value changed since, by reset or an earlier confirm.
                mMethodDialog.setMethods(mPrintLabelSetting.method);
                mMethodDialog.show();
            }
            break;
            case R.id.btn_reset: {
                // Reset replaces the whole object with constructor defaults and repaints every
                // view; nothing is written to storage until savePrintLabelSetting runs.
                mPrintLabelSetting = new PrintLabelSetting();
                setViewData();
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Only the newly checked radio records a value. The uncheck event of the other radio
            // is ignored, so these handlers never clear the time.
            case R.id.rb_before: {
                if (isChecked) {
                    mPrintLabelSetting.time = "a";
                }
            }
            break;
            case R.id.rb_after: {
                if (isChecked) {
                    mPrintLabelSetting.time = "b";
                }
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saving on view teardown covers both leaving the screen and rebuilding the view; it
        // stores whatever is in memory, untouched values included.
        savePrintLabelSetting();
    }

    /**
     * 保存标签打印机设置项
     */
    public void savePrintLabelSetting() {
        // Public, so a host can persist the current object before the view is destroyed; every
        // save goes through ReceiptPrinter.
        ReceiptPrinter.saveLabelSetting(mPrintLabelSetting);
    }
}
