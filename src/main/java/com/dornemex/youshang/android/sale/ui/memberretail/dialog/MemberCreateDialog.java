/*
 * Collects a new retail member's mobile, name, gender and birthday in a dialog and sends them to
 * the member service. The constructor builds the API object and the views before attaching
 * listeners. It then checks the session: when the access token or database id is missing it shows
 * a toast, but the form still opens. Tapping the action bar's right button turns the form into a
 * parameter map and posts it; a successful reply goes to the registered CreateSuccessListener and
 * closes the dialog. A worker-handler message separately fetches column settings and hands the
 * parsed list to the main handler.
 */
package com.dornemex.youshang.android.sale.ui.memberretail.dialog;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.memberretail.UserSettingRes;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemberCreateDialog extends BaseDialog {
    private static final String TAG = MemberCreateDialog.class.getSimpleName();
    private Context context;
    private MemberRemoteApi memberBiz;
    private CustomActionBar actionBar;
    private RadioGroup genderGroup;
    private RadioButton boyRadio;
    private RadioButton girlRadio;
    private EditText mobileInput;
    private EditText nameInput;
    private EditText birthdayInput;

    /**
     * Optional; when it is null, a created member is confirmed only by the server's toast message.
     */
    private CreateSuccessListener createListener;

    public MemberCreateDialog(Context context) {
        this(context, 0);
    }

    public MemberCreateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        // bindListeners uses the views that initViews assigns, so running these calls in the other
        // order would throw NullPointerException.
        initBiz();
        initViews();
        bindListeners();
        checkBondSettings();
    }

    private void initBiz() {
        memberBiz = new MemberRemoteApi();
    }

    private void initViews() {
        LayoutInflater l = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.sale_dialog_create_member_retail, null);

        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        genderGroup = (RadioGroup) findView(view, R.id.rg_sex);
        boyRadio = (RadioButton) findView(view, R.id.rb_boy);
        girlRadio = (RadioButton) findView(view, R.id.rb_girl);
        // Girl is checked by default. The gender listener is attached later in bindListeners, so
        // its colour change does not run for this initial check.
        girlRadio.setChecked(true);
        mobileInput = (EditText) findView(view, R.id.et_content_mobile);
        nameInput = (EditText) findView(view, R.id.et_content_name);
        birthdayInput = (EditText) findView(view, R.id.et_content_birthday);

        setContentView(view);
    }

    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

            @Override
            public void onRightClick() {
                // A null map means validation failed and a toast has already been shown, so no
                // request is sent.
                Map params = collectFormData();
                if (params != null) {
                    submitMember(params);
                }
            }

            @Override
            public void onBackClick() {
                MemberCreateDialog.this.dismiss();
            }
        });

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button gets white text and the other gets font_normal; any other id
                // leaves both colours unchanged.
                if (checkedId == R.id.rb_boy) {
                    girlRadio.setTextColor(context.getResources().getColor(R.color.font_normal));
                    boyRadio.setTextColor(context.getResources().getColor(R.color.white));
                } else if (checkedId == R.id.rb_girl) {
                    girlRadio.setTextColor(context.getResources().getColor(R.color.white));
                    boyRadio.setTextColor(context.getResources().getColor(R.color.font_normal));
                }
            }
        });

        birthdayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus is cleared at once so the field never keeps it; the next tap focuses
                    // it again and reopens the picker. The picker is given the field itself to
                    // fill.
                    v.clearFocus();
                    DateUtils.showDatePicker(context, (EditText) v);
                }
            }
        });
    }

    private void checkBondSettings() {
        String token = SaleSession.getInstance().getAccessToken();
        String dbId = SaleSession.getInstance().getDbId();
        // This only warns; it does not stop the dialog from showing or block submission.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbId)) {
            showToast(context.getString(R.string.sale_bond_retail_store_tip));
        }
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
		int what = msg.what;
        switch (what) {
            // Fetches column settings through the shared SALEMEMBER_RETAIL remote from BizFactory
            // rather than memberBiz. The parsed list is posted to the main handler as message 200
            // with zero delay, and failures are only logged.
            case 100:
                ((MemberRemoteApi) BizFactory.getRemote(BizFactory.BizType.SALEMEMBER_RETAIL))
                        .listColumnSettings(new JsonResponseHandler() {

                            @Override
                            public void onSuccess(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            @Override
                            public void onFailure(Request request, Exception exception) {
                                Logger.info(TAG, "error = " + exception.toString());
                            }

                            public void handleResponse(JSONObject response) {
                                List<UserSettingRes.ColumnSetting> settings = MemberHelper
                                        .parseColumnSettings(response);

                                getMainHandler().sendMessageDelayed(
                                        getMainHandler().obtainMessage(200, settings), 0);
                            }
                        });
                break;
			default:
				break;
        }
        // Every message, whether matched here or not, is still passed to the base class.
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        int what = msg.what;
        return super.handleMainMessage(msg);
    }

    /**
     * Returns null after a toast when the trimmed mobile is empty or fails isChinaMobile. Name and
     * birthday are sent as trimmed text even when empty. Only a checked rb_girl gives sex "1";
     * Boy, or no checked button (id -1), gives "0".
     */
    private Map collectFormData() {
        Map params = new HashMap();

        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast(context.getString(R.string.not_input_red));
            return null;
        } else if (!StringUtil.isChinaMobile(mobile)) {
            showToast(context.getString(R.string.input_phone_right));
            return null;
        }
        params.put("mobile", mobile);

        String name = nameInput.getText().toString().trim();
        params.put("name", name);

        int checkId = genderGroup.getCheckedRadioButtonId();
        String sex = checkId == R.id.rb_girl ? "1" : "0";
        params.put("sex", sex);

        String birthday = birthdayInput.getText().toString().trim();
        params.put("birthday", birthday);

        params.put("type", "-1");

        return params;
    }

    /**
     * Loading appears when the request starts. On a reply, the server message is always toasted,
     * and only a successful response notifies the listener with the returned member and dismisses.
     * On failure the error is logged, loading is hidden and the dialog stays open with its input
     * so the user can try again.
     */
    private void submitMember(Map params) {
        memberBiz.addMember(params, new JsonResponseHandler() {

            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFailure(Request requestz, Exception exception) {
                Logger.error(TAG, exception.toString());
                hideLoading();
            }

            public void handleResponse(JSONObject response) {
                hideLoading();
                RetailResponse<Member> memberResponse = MemberHelper
                        .parseMemberDataResponse(response);
                showToast(memberResponse.getMsg());

                if (memberResponse.isSuccess()) {
                    if (createListener != null) {
                        createListener.onCreateSuccess(memberResponse.getData());
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Must be set before the user submits; the listener is read only when a create succeeds.
     */
    public void setCreateListener(CreateSuccessListener createListener) {
        this.createListener = createListener;
    }

    public interface CreateSuccessListener {

        /**
         * Receives the member parsed from the server's reply, not one built from the form fields.
         */
        void onCreateSuccess(Member member);
    }
}
