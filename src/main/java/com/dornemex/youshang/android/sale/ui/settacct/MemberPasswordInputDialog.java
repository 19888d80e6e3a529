/*
 * Asks for a member's password and, when it matches, hands the member to an
 * OnMemberConfirmListener. Keystrokes in the single field go through
 * MemberHelper.limitPasswordInput with the password StringBuffer. confirmPassword checks that
 * buffer, not the field text, with MemberHelper.checkPassword. setMember supplies the member to
 * check against, and until it is called the member is null. setMember also clears the field, so
 * one dialog can be reused for several members.
 */
package com.dornemex.youshang.android.sale.ui.settacct;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;

public class MemberPasswordInputDialog  extends BaseDialog implements View
        .OnClickListener{

    private static final String TAG = MemberPasswordInputDialog.class.getSimpleName();

    private Context context;

    private CustomActionBar actionBar;

    private EditText passwordEdit;

    private Member member;

    private String passwordLabel;

    /**
     * Buffer filled through limitPasswordInput; this is the value confirmPassword checks.
     */
    private StringBuffer password;

    private TextView confirmBtn;

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            MemberHelper.limitPasswordInput(s, passwordEdit, passwordWatcher, password,
                    passwordLabel);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private OnMemberConfirmListener listener;

    /**
     * Uses theme 0.
     */
    public MemberPasswordInputDialog(Context context) {
        this(context, 0);
    }

    /**
     * The label and buffer are set before bindListeners, because the watcher attached there reads
     * both.
     */
    public MemberPasswordInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        passwordLabel = context.getString(R.string.sale_member_password);
        password = new StringBuffer();
        initViews();
        bindListeners();
    }

    /**
     * The watcher is already attached, so clearing the field here goes through TextWatcher
     * callbacks like any other edit.
     */
    public void setMember(Member member) {
        this.member = member;
        passwordEdit.setText("");
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(
                R.layout.sale_dialog_member_retail_password_input, null);

        actionBar = (CustomActionBar) contentView.findViewById(R.id.custom_actionbar);

        passwordEdit = (EditText) findView(contentView,
                R.id.et_password);

        confirmBtn = (TextView) findView(contentView, R.id.txt_confirm);
        // Clicks on the confirm text are routed to this dialog's onClick.
        confirmBtn.setOnClickListener(this);

        setContentView(contentView);
    }

    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            // The right button has no action; the confirm button is the only way to submit.
            @Override
            public void onRightClick() {

            }
        });

        passwordEdit.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_confirm:
                confirmPassword();
                break;
            default:
                break;
        }
    }

    /**
     * A wrong password shows an error toast and keeps the dialog open. With a correct password the
     * dialog closes only when a listener is set; if no listener is set, it stays open and nothing
     * is reported.
     */
    private void confirmPassword() {
        String code = password.toString();
        if (MemberHelper.checkPassword(member, code)) {
            if(listener != null) {
                listener.onConfirm(member);
                dismiss();
            }
        } else {
            showToast(context.getString(R.string.sale_pos_tip_error_pwd));
        }
    }

    public void setListener(OnMemberConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnMemberConfirmListener {
        void onConfirm(Member member);
    }
}
