/*
 * Shows one fund-transfer bill read-only and lets the user switch its review state or open it for
 * editing. onCreate sets up the data access objects, views and listener, then posts
 * MSG_PROC_INIT_BILL. The proc handler loads the bill and its entry lines into mBill and
 * mEntryList, then posts either MSG_UI_INIT_BILL or MSG_UI_ERROR_UNSYNC to the UI handler. The UI
 * handler fills the views, shows the review row and rebuilds the menu. A review request uploads
 * the new state remotely, writes it back to the local bill, and then refreshes the same review row
 * and menu.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransRemote;
import com.dornemex.youshang.android.scm.business.capitaltransfer.TransFundsDao;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.capitaltransfer.CapTrans;
import com.dornemex.youshang.android.scm.model.capitaltransfer.TransFunds;
import com.dornemex.youshang.android.scm.model.capitaltransfer.UploadCapTrans;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.capital.adapter.CapTransEntryAdapter;
import com.dornemex.youshang.android.scm.ui.widget.ListViewForScrollView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资金转账单详情
 */
public class CapitalTransferDetailActivity extends BaseFragmentOrmLiteActivity {

    private static final String TAG = CapitalTransferDetailActivity.class.getSimpleName();

    /**
     * MSG_UI_* codes are handled only in uiHandlerCallback and MSG_PROC_* codes only in
     * procHandlerCallback, so each code must be sent to its matching handler.
     */
    private static final int MSG_UI_INIT_BILL = 100;
    private static final int MSG_PROC_INIT_BILL = 200;

    /**
     * Sent when initBillInfo cannot produce a bill; the UI side closes the screen instead of
     * rendering.
     */
    private static final int MSG_UI_ERROR_UNSYNC = 101;

    private ScrollView sv_bill_detail;

    private CapTransRemote mCapTransRBiz;
    private CapTransManager mCapTransBiz;
    private TransFundsDao mTransFundsBiz;

    private RelativeLayout rl_bill_billno;
    private TextView tv_bill_billno;
    private TextView tv_bill_date;

    private ListViewForScrollView lv_bill_item;

    private EditText et_bill_desc;

    private LinearLayout ll_bill_create;
    private TextView tv_bill_username;
    private TextView tv_bill_createdate;

    private CapTransEntryAdapter mAdapter;

    private List<TransFunds> mEntryList;
    private CapTrans mBill;

    /**
     * Read once in initBiz from BusinessConfig. It decides whether the review row is shown,
     * whether row clicks do anything, and whether a reviewed bill may still offer Edit.
     */
    private boolean mIsOpenCheck = false;

    //审核行
    private LinearLayout ll_purchase_check_line;
    private RelativeLayout rl_purchase_check_line;
    private TextView tx_purchase_check;
    /**
     * Set in the upload's onStart and cleared in onFinish, so taps on the review row while a
     * request is running are ignored.
     */
    private boolean isRunQueryForUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capital_transfer_detail);
        // Must run before setDefaultValues, because the loading it posts uses the managers
        // obtained here.
        initBiz();
        initView();
        bindEvents();
        setDefaultValues();
    }

    private void initBiz() {
        mIsOpenCheck = BusinessConfig.getInstance().isBillRequiredCheck();

        mCapTransBiz = (CapTransManager) BizFactory.getDao(BizFactory.BizType.CAPITALTRANSFER);
        mCapTransRBiz = (CapTransRemote) BizFactory.getRemote(BizFactory.BizType.CAPITALTRANSFER);
        mTransFundsBiz = (TransFundsDao) BizFactory.getDao(BizFactory.BizType.TRANSFUNDS);

    }

    @Override
    protected void initView() {
    	sv_bill_detail = (ScrollView) findViewById(R.id.sv_bill_detail);
        rl_bill_billno = (RelativeLayout) findViewById(R.id.rl_bill_billno);
        tv_bill_billno = (TextView) findViewById(R.id.tv_bill_billno);
        tv_bill_date = (TextView) findViewById(R.id.tv_bill_date);
        lv_bill_item = (ListViewForScrollView) findViewById(R.id.lv_bill_item);
        et_bill_desc = (EditText) findViewById(R.id.et_bill_desc);
        ll_bill_create = (LinearLayout) findViewById(R.id.ll_bill_create);
        tv_bill_username = (TextView) findViewById(R.id.tv_bill_username);
        tv_bill_createdate = (TextView) findViewById(R.id.tv_bill_createdate);

        // 审核行
        ll_purchase_check_line = (LinearLayout) findViewById(R.id.ll_purchase_check_line);
        rl_purchase_check_line = (RelativeLayout) findViewById(R.id.rl_purchase_check_line);
        tx_purchase_check = (TextView) findViewById(R.id.tx_purchase_check);

        // The description is shown for reading only on this screen.
        et_bill_desc.setClickable(false);
        et_bill_desc.setEnabled(false);

        // Starts with an empty list; the loaded entries are handed over later in initBillView.
        mAdapter = new CapTransEntryAdapter(getContext(), new ArrayList<>(), CapTransEntryAdapter.ViewMode.DETAIL);
    }

    @Override
    protected void bindEvents() {
        rl_purchase_check_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing when review is turned off, even though the row is normally
                // hidden then.
                if (mIsOpenCheck) {
                    checkBill();
                }
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        setActionBarTitle("单据详情");
        // Loading goes through the proc handler, so no bill data is shown until MSG_UI_INIT_BILL
        // arrives.
        getProcHandler().sendEmptyMessage(MSG_PROC_INIT_BILL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit is offered when review is off, when the bill has not loaded yet, or when the bill
        // is not reviewed (isCheck other than 1). Only a reviewed bill with review on loses it.
        // The menu is rebuilt after loading and after each review toggle.
        if (!mIsOpenCheck || mBill == null || mBill.getIsCheck() != 1) {
            if (UserRightManager.getInstance().canUpdate("ZJZZ")) {
                MenuItemCompat.setShowAsAction(menu
                                .add(100, 103, 0,
                                        R.string.edit),
                        MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 103 is the item id given to Edit in onCreateOptionsMenu.
        if (id == 103) {
            EventTracker.trackEvent(getContext(), "Bill_Capital_transfer", "Click", "Edit");
            // The update right is checked again at click time, not only when the menu was built.
            if (!UserRightManager.getInstance().canUpdate(
                    "ZJZZ")) {
                showToastOnUiThread(getString(R.string.no_permisssion_update2,
                        getString(R.string.bill_capital_transfer)));
                return super.onOptionsItemSelected(item);
            }
            // The item can be visible before loading ends, so a click at that point is ignored.
            if (mBill == null) {
                return super.onOptionsItemSelected(item);
            }
            Intent intent = new Intent();
            intent.setClass(CapitalTransferDetailActivity.this,
                    CapitalTransferEditActivity.class);
            // The edit screen receives the local id, and this detail screen finishes so it is not
            // left behind showing stale data.
            intent.putExtra("KEY_BILL_ID", mBill.getBillLocalId());
            intent.putExtra("pageType", "edit");
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks the bill up by the local id extra first, where 0 means absent, and falls back to the
     * KEY_BILL_NO extra. It returns false when neither finds a bill, or when the number lookup
     * finds one whose state is 1. For example, KEY_BILL_ID absent plus a number matching a bill
     * with state 1 gives false, and the screen closes with the unsynced message. The intent must
     * carry extras, since getExtras() is dereferenced directly.
     */
    private boolean initBillInfo() {
        boolean isSuccess = false;
        Long billLocalId = getIntent().getExtras().getLong("KEY_BILL_ID", 0);
        Logger.log(TAG, "billLocalId is ----> " + billLocalId);
        if (billLocalId != null && 0 != billLocalId) {
            try {
                // A failed lookup by id is not reported; it only clears mBill so the number lookup
                // is tried.
                mBill = mCapTransBiz.findFirstBy("billLocalId", billLocalId);
            } catch (YSException e) {
                e.printStackTrace();
                mBill = null;
            }
        }
        if (mBill == null) {
            try {
                mBill = mCapTransBiz.findByBillNo(getIntent().getStringExtra("KEY_BILL_NO"));
                if (mBill == null) {
                    return isSuccess;
                } else {
                    // State 1 is treated as not yet synced, which matches the message checkBill
                    // shows for the same state.
                    if (mBill.getState() == 1) {
                        return isSuccess;
                    }
                }
            } catch (YSException e) {
                Logger.log(TAG, e.getMessage(), e);
                ErrorReporter.reportError(e);
                return isSuccess;
            }
        }
        // Entries can only be queried by local id; without one an empty list is used, so the
        // adapter and the bill never receive null.
        if (mBill.getBillLocalId() != null) {
            mEntryList = mTransFundsBiz.queryByBillId(mBill.getBillLocalId());
        } else {
            mEntryList = new ArrayList<>();
        }
        mBill.setTransFundsEntry(mEntryList);
        isSuccess = true;
        return isSuccess;
    }

    private void initBillView() {
        // The bill number row is hidden when the bill has no number.
        if (StringUtil.isNullString(mBill.getBillNo())) {
            rl_bill_billno.setVisibility(View.GONE);
        } else {
            rl_bill_billno.setVisibility(View.VISIBLE);
        }
        mAdapter.setFunds(mEntryList);
        lv_bill_item.setAdapter(mAdapter);

        tv_bill_billno.setText(StringUtil.nullToEmpty(mBill.getBillNo()));
        // A missing date is shown as the epoch (new Date(0)) rather than failing.
        tv_bill_date.setText(DateUtils.formatDate(mBill.getBillDate() == null ? new Date(0) : mBill.getBillDate()));
        // The creator row is hidden when either the name or the create time is missing, which
        // hides any epoch value written below.
        if (mBill.getRealName() == null || mBill.getCreateTime() == null) {
            ll_bill_create.setVisibility(View.GONE);
        } else {
            ll_bill_create.setVisibility(View.VISIBLE);
        }
        tv_bill_username.setText(StringUtil.nullToEmpty(mBill.getRealName()));
        tv_bill_createdate.setText(DateUtils.formatDateTime(mBill.getCreateTime() == null ? new Date(0) : mBill.getCreateTime()));
        et_bill_desc.setText(StringUtil.emptyIfNull(mBill.getDesc()));
    }

    /**
     * Shows the review button when isCheck is 0, and the undo-review button for any other value.
     * The row is hidden when the user lacks the matching canCheck or canUncheck right for "ZJZZ",
     * or when review is off. It runs after loading and again after a successful toggle.
     */
    private void initCheckView() {
        if (mIsOpenCheck) {
            ll_purchase_check_line.setVisibility(View.VISIBLE);
            if (mBill.getIsCheck() == 0) { // 状态：0未审核，1已审核
                rl_purchase_check_line.setBackgroundResource(R.drawable.bill_check_selector);
                tx_purchase_check.setTextColor(getResources().getColor(R.color.tv_check));
                tx_purchase_check.setText(R.string.bill_check);
                if (!UserRightManager.getInstance().canCheck("ZJZZ")) {
                    ll_purchase_check_line.setVisibility(View.GONE);
                }
            } else {
                rl_purchase_check_line.setBackgroundResource(R.drawable.bill_recheck_selector);
                tx_purchase_check.setTextColor(getResources().getColor(R.color.tv_recheck));
                tx_purchase_check.setText(R.string.bill_recheck);
                if (!UserRightManager.getInstance().canUncheck("ZJZZ")) {
                    ll_purchase_check_line.setVisibility(View.GONE);
                }
            }
        } else {
            ll_purchase_check_line.setVisibility(View.GONE);
        }
    }


    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            // On failure only the error message is posted, so initBillView and initCheckView never
            // run with mBill null.
            case MSG_PROC_INIT_BILL:
                if (!initBillInfo()) {
                    getUiHandler().sendEmptyMessage(MSG_UI_ERROR_UNSYNC);
                    break;
                }
                getUiHandler().sendEmptyMessage(MSG_UI_INIT_BILL);
                break;
        }

        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_UI_INIT_BILL:
                initBillView();
                initCheckView();
                supportInvalidateOptionsMenu();
                // Runs after the list and fields are filled, so the scroll position applies to the
                // final content.
                sv_bill_detail.smoothScrollTo(0, 20);
                break;
            case MSG_UI_ERROR_UNSYNC:
                // The screen finishes before the toast asks the user to try again later.
                finish();
                showToastOnUiThread("这张单的数据还没有同步哦，请稍后再试");
                break;
        }

        return super.uiHandlerCallback(msg);
    }

    /**
     * 触发单据进行审核
     */
    private void checkBill() {
        // Ignores the tap while an earlier upload has not reached onFinish.
        if (isRunQueryForUpload) {
            return;
        }
        // A bill with state 1 has to be synced before it can be reviewed. Only state 0 proceeds;
        // any other state returns without feedback.
        if (mBill.getState() == 1) {
            showToastOnUiThread("单据要先同步才可以审核哦");
            return;
        }
        if (mBill.getState() == 0) {

            // The current state is captured before the upload, so the callbacks set the opposite
            // value even though mBill changes during them.
            final int isChecked = mBill.getIsCheck();
            final String actionName;
            if (isChecked == 1) {
                actionName = "反审核";
            } else {
                actionName = "审核";
            }

            // The request carries the local id and the server id. Upload state 3 asks for review
            // and 4 asks to undo it. For example, isCheck 1 sends state 4 and labels the action
            // 反审核.
            UploadCapTrans uploadCapTrans = new UploadCapTrans();
            uploadCapTrans.setTempId(mBill.getId());
            uploadCapTrans.setOnlineId(mBill.getBillId());
            if (isChecked == 1) {
                uploadCapTrans.setState(4);
            } else {
                uploadCapTrans.setState(3);
            }

            mCapTransRBiz.uploadCapTrans(uploadCapTrans, new ResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    isRunQueryForUpload = true;
                    showNotCancelableDialog("正在" + actionName + "，请稍后...");
                }

                @Override
                public boolean handleResult(Date syncDate, SuccessItem successItem,
                                            FailItem failItem) {
                    // The result counts as failed when there is no success item or any fail item;
                    // the reason is left blank when no fail item is present.
                    if (successItem == null || failItem != null) {
                        showToastOnUiThread("提交失败原因：" + (failItem == null ? "" : failItem.getReason()));
                        return false;
                    } else {
                        try {
                        	// The local record changes only after the server accepts. isCheck
                        	// flips 1→0 with checkName cleared, or 0→1 with checkName set to the
                        	// last user name. The bill is marked synced (state 0) and stamped with
                        	// the current time.
                        	mBill.setState(0);
                            mBill.setIsCheck(1 == isChecked ? 0 : 1);
                            mBill.setCheckName(1 == isChecked ? "" : YSApplication.getFdbLastUserName());
                            mBill.setModifyTime(new Date(System.currentTimeMillis()));
                            mCapTransBiz.updateCapTrans(mBill);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastOnUiThread(actionName + "失败");
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public void onSuccess(RemoteResponse responseInfo) {
                    super.onSuccess(responseInfo);
                    showToastOnUiThread(actionName + "成功");
                    // Relies on mBill already holding the flipped isCheck, so the row shows the
                    // other button and the menu re-evaluates Edit.
                    initCheckView();
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onFailure(Request request, Exception error) {
                    showToastOnUiThread(actionName + "失败" + error.getMessage());
                }

                @Override
                public void onFinish() {
                    // Clears the in-progress flag set in onStart so a later tap can start a new
                    // request, and closes the blocking dialog.
                    isRunQueryForUpload = false;
                    closeSingleDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
