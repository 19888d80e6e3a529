/*
 * Lets a cashier change a member's six-digit password in a dialog with original, new and confirm
 * fields, then reloads the member. Each field's TextWatcher sends keystrokes through
 * MemberHelper.limitPasswordInput with a StringBuffer of its own, and submitPassword reads those
 * buffers rather than the field text for the password values. A valid submission posts message 100
 * to the worker handler, and handleWorkerMessage then calls updatePassword. A successful edit
 * posts 101, which runs refreshMember to fetch the member again, sync it, notify the
 * PwdUpdateListener and dismiss. The constructor must run initData before initViews, because
 * initViews may write into the original-password buffer that initData creates.
 */
package com.dornemex.youshang.android.sale.ui.memberretail.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.common.crypto.PasswordEncoder;
import com.dornemex.youshang.android.sale.model.memberretail.EditPwdReq;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MemberPasswordDialog  extends BaseDialog {

    private static final String TAG = MemberPasswordDialog.class.getSimpleName();

    private Context context;

    /**
     * The member being edited: its id goes into the request and the reload, and whether it already
     * has a password decides if the original field is locked.
     */
    private Member member;

    private CustomActionBar actionBar;

    private EditText originalPwdEdit;

    private EditText newPwdEdit;

    private EditText confirmPwdEdit;

    private TextView originalPwdLabel;

    /**
     * Obtained from BizFactory in initData and used for both the edit call and the reload call.
     */
    private MemberRemoteApi memberRetailBiz;

    /**
     * Label text that every watcher passes to MemberHelper.limitPasswordInput.
     */
    private String passwordLabel;

    /**
     * These three buffers hold the password values that submitPassword compares and encodes, while
     * its six-character length check reads the EditText text instead.
     */
    private StringBuffer originalPwd;

    private StringBuffer newPwd;

    private StringBuffer confirmPwd;

    /**
     * Each watcher passes its own field, itself and its own buffer to the helper, so that work on
     * one field only touches that field's buffer; the other two watchers follow the same pattern.
     */
    private TextWatcher originalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            MemberHelper.limitPasswordInput(s, originalPwdEdit, originalWatcher,
                    originalPwd, passwordLabel);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher newWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            MemberHelper.limitPasswordInput(s, newPwdEdit, newWatcher, newPwd,
                    passwordLabel);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            MemberHelper.limitPasswordInput(s, confirmPwdEdit, confirmWatcher, confirmPwd,
                    passwordLabel);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Optional; it is notified only after refreshMember has reloaded a non-null member.
     */
    private PwdUpdateListener listener;

    /**
     * Theme 0 is passed to BaseDialog. The order matters: initData creates the buffers and the
     * API, initViews may prefill the original buffer, and bindListeners attaches the watchers
     * last.
     */
    public MemberPasswordDialog(Context context, Member member) {
        super(context, 0);
        this.context = context;
        this.member = member;
        initData();
        initViews();
        bindListeners();
    }

    private void initData() {
        memberRetailBiz = (MemberRemoteApi) BizFactory.getRemote(BizFactory.BizType.SALEMEMBER_RETAIL);
        passwordLabel = getContext().getString(R.string.sale_member_password);
        originalPwd = new StringBuffer();
        newPwd = new StringBuffer();
        confirmPwd = new StringBuffer();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(
                R.layout.sale_dialog_update_member_password, null);

        // adjust window
        Window window = getWindow();
        Resources resources = context.getResources();
        // The width comes from a dimension resource, while the height wraps the content.
        int dialogWidth = resources
                .getDimensionPixelSize(R.dimen.sale_recharge_dialog_width);
        window.setLayout(dialogWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        actionBar = (CustomActionBar) contentView.findViewById(R.id.custom_actionbar);
        // The right button is what submits; bindListeners wires it to submitPassword.
        actionBar.setRightBtnVisible(true);

        originalPwdEdit = (EditText) findView(contentView,
                R.id.et_pwd_original);
        newPwdEdit = (EditText) findView(contentView,
                R.id.et_pwd_1);
        confirmPwdEdit = (EditText) findView(
                contentView, R.id.et_pwd_2);
        originalPwdLabel = (TextView) findView(contentView,
                R.id.et_pwd_original_txt);

        // When the member has no password set, the original field shows a fixed six-digit value,
        // the buffer gets the same value, and the field is disabled and unfocusable so it can't be
        // changed. The watchers are not attached yet, so the buffer has to be filled by hand here
        // rather than through limitPasswordInput.
        if(!MemberHelper.isPasswordSet(member)) {
            originalPwdLabel.setText(context.getString(R.string.remember_pwd_init));
            originalPwdEdit.setText("888888");
            originalPwd.append("888888");
            originalPwdEdit.setEnabled(false);
            originalPwdEdit.setFocusable(false);
        }
        setContentView(contentView);
    }

    private void bindListeners() {
        originalPwdEdit.addTextChangedListener(originalWatcher);
        newPwdEdit.addTextChangedListener(newWatcher);
        confirmPwdEdit.addTextChangedListener(confirmWatcher);
        // Back closes the dialog without sending anything.
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                submitPassword();
            }
        });
    }

    /**
     * Every message still goes to the BaseDialog implementation, whether or not it matched a case
     * here.
     */
    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 100: // submit the new password
                updatePassword((EditPwdReq) msg.obj);
                break;
            case 101: // reload the member after the password changed
                refreshMember();
                break;
            default:
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    private void submitPassword() {
        // Without a member id there is nothing to send the request for or to reload, so it stops
        // with a generic error.
        if(TextUtils.isEmpty(member.getId())) {
            showToast(context.getString(R.string.error_unknown));
            return;
        }
        // Both new fields must hold exactly six characters; for example, a five-digit entry stops
        // here before any comparison is made.
        if(newPwdEdit.getText().toString().length()!= 6 || confirmPwdEdit.getText().toString().length()!= 6)
        {
            showToast(context.getString(R.string.pwd_input_len_tips));
            return;
        }
        String originalCode = originalPwd.toString();
        String newCode = newPwd.toString();
        String confirmCode = confirmPwd.toString();
        // The new and confirm buffers must be non-empty and equal; for example, 123456 and 123455
        // give the inconformity toast. Only then is the original value checked with
        // MemberHelper.checkPassword, and a wrong original gives the error-password toast with
        // nothing sent.
        if(!TextUtils.isEmpty(newCode) && newCode.equals(confirmCode)) {
            if (MemberHelper.checkPassword(member, originalCode)) {
                String newPwd;
                try {
                    // Any exception during encoding stops the submission with a generic error. The
                    // local newPwd shadows the buffer field of the same name and holds the encoded
                    // value.
                    newPwd = PasswordEncoder.encode(newCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(context.getString(R.string.error_unknown));
                    return;
                }
                List<String> ids = new ArrayList<>();
                ids.add(member.getId());
                // The same encoded value goes into both dypwd and pwd, and ids carries the one
                // member id.
                EditPwdReq req = new EditPwdReq();
                req.setDypwd(newPwd);
                req.setPwd(newPwd);
                req.setIds(ids);
                // The request travels as msg.obj of message 100 and is cast back in
                // handleWorkerMessage.
                getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(100, req));
            } else {
                showToast(context.getString(R.string.sale_pos_tip_error_pwd));
            }
        }else{
            showToast(context.getString(R.string.pwd_inconformity));
        }
    }

    private void updatePassword(EditPwdReq req) {
        // The server's message is shown whether the edit succeeded or not. Only on success are the
        // new and confirm fields cleared and message 101 posted to reload the member. A network
        // failure shows a network error and posts nothing.
        memberRetailBiz.editPassword(req, new JsonResponseHandler(){

            @Override
            public void onSuccess(Object respObj) {
                handleResponse((JSONObject) respObj);
            }

            @Override
            public void onFailure(Request request, Exception error) {
                showToast(context.getString(R.string.error_network));
            }

            public void handleResponse(JSONObject response){
                RetailResponse res = MemberHelper.parseGenericResponse(response);
                showToast(res.getMsg());
                if(res.isSuccess()) {
                    newPwdEdit.setText("");
                    confirmPwdEdit.setText("");
                    getWorkerHandler().sendEmptyMessage(101);
                }
            }
        });
    }

    /**
     * Does nothing when member is null. The dialog closes only when the response succeeds and
     * carries a member; a successful response with a null member leaves the dialog open with no
     * toast.
     */
    private void refreshMember() {
        if(member != null) {
            memberRetailBiz.findPosMember(member.getId(), new JsonResponseHandler() {
                @Override
                public void onSuccess(Object respObj) {
                    handleResponse((JSONObject) respObj);
                }

                @Override
                public void onFailure(Request request, Exception error) {
                    showToast(getContext().getString(R.string.error_network));
                }

                public void handleResponse(JSONObject response) {
                    RetailResponse res = MemberHelper.parseMemberResponse(response);
                    if (res.isSuccess()) {
                        Member updatedMember = (Member) res.getData();
                        if (updatedMember != null) {
                            Logger.debug(TAG, "get member id = " + updatedMember.getId()
                                    + ", member name = " + updatedMember.getName());
                            // The reloaded member is synced to sales before the listener hears of
                            // the change, and dismiss comes last.
                            MemberHelper.syncMemberToSales(updatedMember);
                            if(listener != null) {
                                listener.UpdatePwdSuccess();
                            }
                            dismiss();
                        }
                    } else {
                        showToast(res.getMsg());
                    }
                }
            });
        }
    }

    public void setListener(PwdUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a finished change; UpdatePwdSuccess fires after the reload, not directly after
     * the edit.
     */
    public interface PwdUpdateListener{
        void UpdatePwdSuccess();
    }
}
