package com.dornemex.youshang.android.scm.ui.invsa;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.PinyinUtil;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.contack.ContackRemoteApi;
import com.dornemex.youshang.android.scm.business.contack.ContactJsonMapper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.contack.SuccessResult;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.squareup.okhttp.Request;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 新增/编辑客户。带 "customer"（pagetype 5）打开时编辑该客户，否则新增。客户先提交服务端，
 * 服务端接受后写入本地，保存后以 "customer" 返回 RESULT_OK；删除后返回结果码 603。
 */
public class SaleCustomerEditActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener {

    /** Result code for a deleted customer, as SaleCustomerDetailActivity reads it. */
    private static final int RESULT_DELETED = 603;

    private static final int ACTION_ADD = 2;
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_DELETE = 5;

    private EditText etName, etNumber, etLinkman, etMobile, etPhone, etAddress, etDebt, etRemark;
    private Button btnDelete;

    private ContackBiz mContackBiz;
    private Contack mCustomer;
    private boolean mEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_customer_edit);
        mContackBiz = new ContackBiz(getHelper());
        initView();
        setDefaultValues();
        bindEvents();
    }

    @Override
    protected void initView() {
        etName = (EditText) findViewById(R.id.et_customer_name);
        etNumber = (EditText) findViewById(R.id.et_customer_number);
        etLinkman = (EditText) findViewById(R.id.et_customer_linkman);
        etMobile = (EditText) findViewById(R.id.et_customer_mobile);
        etPhone = (EditText) findViewById(R.id.et_customer_phone);
        etAddress = (EditText) findViewById(R.id.et_customer_address);
        etDebt = (EditText) findViewById(R.id.et_customer_debt);
        etRemark = (EditText) findViewById(R.id.et_customer_remark);
        btnDelete = (Button) findViewById(R.id.btn_customer_delete);
    }

    @Override
    protected void setDefaultValues() {
        mCustomer = (Contack) getIntent().getSerializableExtra("customer");
        mEditMode = mCustomer != null;
        if (mEditMode) {
            setActionBarTitle("编辑客户");
            etName.setText(mCustomer.getName());
            etNumber.setText(mCustomer.getNumber());
            etLinkman.setText(mCustomer.getLinkMan());
            etMobile.setText(mCustomer.getMobile());
            etPhone.setText(mCustomer.getPhone());
            etAddress.setText(mCustomer.getAddress());
            etDebt.setText(mCustomer.getAmount() == null ? "" : mCustomer.getAmount().toPlainString());
            etRemark.setText(StringUtil.emptyIfNull(mCustomer.getRemark()));
            btnDelete.setVisibility(UserRightManager.getInstance().canDelete("BU") ? View.VISIBLE : View.GONE);
        } else {
            setActionBarTitle("新增客户");
            etNumber.setText(OrderNoUtils.appendTimestamp("KH"));
            btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindEvents() {
        btnDelete.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save)
                .setIcon(R.drawable.selector_actionbar_save_btn), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_SAVE && !InputViewUtil.isRapidClick()) {
            if (mEditMode ? !UserRightManager.getInstance().canUpdate("BU")
                    : !UserRightManager.getInstance().canAdd("BU")) {
                showToast(mEditMode ? getString(R.string.no_permisssion_update2, "客户")
                        : getString(R.string.no_permisssion_add2, "客户"));
            } else if (isFormCorrect()) {
                upload(buildCustomer(), mEditMode ? ACTION_UPDATE : ACTION_ADD);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_customer_delete) {
            final boolean referenced = mContackBiz.isReferenced(mCustomer.getId().longValue());
            new CustomDialog.Builder(this)
                    .setTitle(R.string.zhihui_tip)
                    .setMessage(referenced ? getString(R.string.delete_hasuse_tip, "客户")
                            : getString(R.string.sale_bill_delete_tip, "客户"))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A customer used by bills is kept.
                            if (!referenced) {
                                mCustomer.setState(2);
                                upload(mCustomer, ACTION_DELETE);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    private boolean isFormCorrect() {
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            showToast(getString(R.string.tip_notnull, "客户名称"));
            return false;
        }
        String number = etNumber.getText().toString();
        if (TextUtils.isEmpty(number) || !number.matches("^[a-zA-Z0-9\\-_]*$")) {
            showToast("编号只能是数字、字母、-或_");
            return false;
        }
        try {
            if (mContackBiz.existsNumber(ContackType.CUSTOMER.value,
                    mEditMode ? mCustomer.getId().longValue() : -1L, number)) {
                showToast(getString(R.string.tip_repeat, "客户编号"));
                return false;
            }
        } catch (YSException e) {
            showToast("客户编号判断出错");
            return false;
        }
        return true;
    }

    private Contack buildCustomer() {
        String name = etName.getText().toString().trim();
        Contack contack = new Contack();
        contack.setType(ContackType.CUSTOMER.value);
        contack.setName(name);
        contack.setInitial(PinyinUtil.toPinyin(name).toLowerCase(Locale.getDefault()));
        contack.setNumber(etNumber.getText().toString());
        contack.setLinkMan(etLinkman.getText().toString());
        contack.setMobile(etMobile.getText().toString());
        contack.setPhone(etPhone.getText().toString());
        contack.setAddress(etAddress.getText().toString());
        contack.setRemark(etRemark.getText().toString());
        contack.setAmount(DecimalUtils.parseSafe(etDebt.getText().toString()));
        contack.setFdbId(YSApplication.getServiceId());
        contack.setModifyTime(Calendar.getInstance().getTime());
        if (mEditMode) {
            contack.setId(mCustomer.getId());
            contack.setFid(mCustomer.getFid());
            contack.setCcategory(mCustomer.getCcategory());
            contack.setLevel(mCustomer.getLevel());
            contack.setDataType(mCustomer.getDataType());
            contack.setModifyRemoteTime(mCustomer.getModifyRemoteTime());
            if (!TextUtils.isEmpty(mCustomer.getLinkMan()) && mCustomer.getLinkMan().equals(contack.getLinkMan())) {
                contack.setLinkmanId(mCustomer.getLinkmanId());
            }
            contack.setState(1);
        } else {
            // 新建的客户以当前时间作为临时 id，等级为零售客户
            contack.setId(System.currentTimeMillis());
            contack.setLevel(0);
            contack.setDataType(0);
            contack.setState(0);
        }
        return contack;
    }

    /**
     * Commits the customer to the server; only an accepted commit is written to the local
     * database (insert for ACTION_ADD, update otherwise).
     */
    private void upload(final Contack contack, final int action) {
        ContackRemoteApi remoteApi = (ContackRemoteApi) BizFactory.getRemote(BizFactory.BizType.CONTACK);
        remoteApi.commitContact(contack, new AbstractResponseCallback() {
            @Override
            public void onStart() {
                showNotCancelableDialog(getString(R.string.uploading_now));
            }

            @Override
            public void onFinish() {
                closeSingleDialog();
            }

            @Override
            public void onFailure(Request request, Exception e) {
                showToastOnUiThread(R.string.error_network);
            }

            @Override
            public boolean onAsyncResponse(RemoteResponse response) {
                if (response == null || !response.isSuccess()) {
                    showToastOnUiThread("提交客户失败");
                    return false;
                }
                try {
                    List<FailureResult> failList = SyncResultUtil.parseFailList(response.getRequiredDataObject());
                    if (failList != null && failList.size() > 0) {
                        showToastOnUiThread(failList.get(0).getReason());
                        return false;
                    }
                    List<SuccessResult> successList = ContactJsonMapper.parseSuccessResults(response.getRequiredDataObject());
                    if (successList != null && successList.size() > 0) {
                        SuccessResult res = successList.get(0);
                        contack.setFid(res.getOnlineId());
                        contack.setDataType(1);
                        contack.setLinkmanId(res.getLinkmanId());
                        contack.setModifyRemoteTime(res.getLastModifyTime());
                        contack.setState(action == ACTION_DELETE || res.getState() == 2 ? 5 : 0);
                        int result = action == ACTION_ADD
                                ? mContackBiz.saveContack(ContackType.CUSTOMER.value, contack)
                                : mContackBiz.update(contack);
                        if (result < 0) {
                            showToastOnUiThread("保存失败");
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    showToastOnUiThread("提交客户失败");
                    return false;
                } catch (YSException e) {
                    showToastOnUiThread("提交客户失败");
                    return false;
                }
                return super.onAsyncResponse(response);
            }

            @Override
            public void onSuccess(RemoteResponse response) {
                if (action == ACTION_DELETE) {
                    setResult(RESULT_DELETED);
                } else {
                    Intent data = new Intent();
                    data.putExtra("customer", contack);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
