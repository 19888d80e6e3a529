/*
 * Collects a new member's name, phone and remark, checks the phone, saves the record locally and,
 * when a network is connected, starts the background commit service. The constructor builds the
 * service, inflates the layout, fills in a generated card number and wires the action bar. The
 * right action-bar button runs validateInput and then saveMember, but only while no sync is in
 * progress. A saved record is handed to the optional listener just before the dialog closes, and
 * hideDesc hides the remark row.
 */
package com.dornemex.youshang.android.sale.ui.member.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.InitialUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;

import java.util.Calendar;

/**
 * 新增会员dialog
 *
 * @Package com.dornemex.youshang.android.sale.ui.member.dialog
 */
public class CreateMemberDialog extends BaseDialog {

    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView numText;
    private EditText remarkEdit;
    private Context context;
    private CustomActionBar actionBar;
    private ContackService contackBusiness;
    private OnMemberCreatedListener listener;
    private final String codePrefix = "HY";
    private boolean hideDesc;

    /**
     * The init order matters. initCode writes to numText and initListeners uses actionBar, and
     * both views are only found in initViews.
     */
    public CreateMemberDialog(Context context, int theme, boolean hideDesc) {
        super(context, theme);
        this.context = context;
        this.hideDesc = hideDesc;
        initBusiness();
        initViews();
        initCode();
        initListeners();
    }

    public CreateMemberDialog(Context context, boolean hideDesc) {
        this(context, 0, hideDesc);
    }

    private void initBusiness() {
        contackBusiness = new ContackService(databaseHelper());
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.sale_dialog_create_member, null);
        actionBar = (CustomActionBar) rootView.findViewById(R.id.custom_actionbar);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_member_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_member_phone);
        numText = (TextView) rootView.findViewById(R.id.txt_member_num);
        remarkEdit = (EditText) rootView.findViewById(R.id.edit_member_remark);
        if (hideDesc) {
            rootView.findViewById(R.id.linear_desc).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_desc).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.linear_desc).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_desc).setVisibility(View.VISIBLE);
        }
        setContentView(rootView);
    }

    /**
     * The card number is "HY", then the current time formatted by DateUtils.formatCodeDate, then
     * "-L". It is computed once when the dialog is built, so it keeps that time however long the
     * form stays open.
     */
    private void initCode() {
        numText.setText(codePrefix + DateUtils.formatCodeDate(Calendar.getInstance().getTime())
                + "-L");
    }

    private void initListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // While SynchHelper reports a sync in progress, pressing save only shows a toast.
                // Nothing is validated or saved, and the form stays open.
                if (SynchHelper.getInstance().isSyncing()) {
                    showToast(R.string.sale_is_sync);
                } else {
                    if (validateInput()) saveMember();
                }
            }
        });
    }

    /**
     * Only the phone is checked. After trimming it must be non-empty, pass
     * StringUtil.isChinaMobile and not already exist according to existsByPhone, while name and
     * remark may be empty. On a failure the field is cleared and the reason goes into its hint in
     * red, so the message appears where the number was typed.
     */
    private boolean validateInput() {
        boolean isOk = false;
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setText("");
            phoneEdit.setHint("会员手机号必填!");
            phoneEdit.setHintTextColor(context.getResources().getColor(R.color.general_red));
        } else if (!StringUtil.isChinaMobile(phone)) {
            phoneEdit.setText("");
            phoneEdit.setHint(phone + "不是正确的手机号格式!");
            phoneEdit.setHintTextColor(context.getResources().getColor(R.color.general_red));
        } else if (contackBusiness.existsByPhone(phone)) {
            phoneEdit.setText("");
            phoneEdit.setHint(phone + "该手机号已存在!");
            phoneEdit.setHintTextColor(context.getResources().getColor(R.color.general_red));
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void saveMember() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String num = numText.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        Contack contack = new Contack();
        contack.setName(name);
        // The local id comes from the clock in milliseconds.
        contack.setId(System.currentTimeMillis());
        contack.setPhone(phone);
        contack.setCardNo(num);
        contack.setFdbId(YSApplication.getServiceId());
        // The initial is derived from the trimmed name, which may be an empty string.
        contack.setInitial(InitialUtils.getInitial(name));
        contack.setCreateTime(Calendar.getInstance().getTime());
        contack.setModifyTime(Calendar.getInstance().getTime());
        contack.setDesc(remark);
        // Contact type 1 is the type that MemberAdapter labels as a retail customer while the
        // record is unsynced.
        contack.setContackType(1);
        contack.setState(0);
        contack.setDataType(0);
        contack.setFid(0L);

        // The record is saved locally first. The commit service is started with extra "type" = 20
        // only when a network is connected, so offline the record stays in the local database.
        contackBusiness.saveContack(contack);
        if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
            Intent intent = new Intent(context, AutoCommitService.class);
            intent.putExtra("type", 20);
            context.startService(intent);
        }

        // The listener receives the same object that was just saved, and the dialog closes whether
        // or not a listener is set.
        if (listener != null) listener.onMemberCreated(contack);
        dismiss();

    }


    public void setOnMemberCreatedListener(OnMemberCreatedListener listener) {
        this.listener = listener;
    }

    public interface OnMemberCreatedListener {
        void onMemberCreated(Contack contack);
    }
}
