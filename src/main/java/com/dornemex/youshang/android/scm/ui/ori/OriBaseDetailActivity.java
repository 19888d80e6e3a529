/*
 * Shows one other-income or other-expense bill in read-only detail; a subclass picks which through
 * getBillType, where 0 means income and any other value means expense. onCreate sets up the
 * stores, views and click listener, then setDefaultValues posts MSG_PROC_INIT_BILL to the
 * processing handler. There initOriInfo loads the bill, its contact, settlement account and entry
 * rows, and replies to the UI handler with MSG_UI_INIT_BILL to fill the views or
 * MSG_UI_ERROR_UNSYNC to close the screen. The loaded fields are then read by the view setup, the
 * menu and the review action. When review is required, tapping the review row sends the bill to
 * the remote service, and on success flips its check flag locally and refreshes the row and menu.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.oris.OrisEntryDao;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExRemote;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRemoteService;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.oris.Oris;
import com.dornemex.youshang.android.scm.model.oris.Other;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;
import com.dornemex.youshang.android.scm.model.oris.UploadOris;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.ori.adapter.OrisAdapter;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 其它收支单据的详细界面
 */
public abstract class OriBaseDetailActivity<T extends Other> extends BaseFragmentOrmLiteActivity {

    private static final String TAG = OriBaseDetailActivity.class.getSimpleName();

    /**
     * UI messages use codes in the 100s and processing messages codes in the 200s; each one is
     * handled only by the matching callback below.
     */
    private static final int MSG_UI_INIT_BILL = 100;
    private static final int MSG_UI_ERROR_UNSYNC = 101;
    private static final int MSG_PROC_INIT_BILL = 200;

    // 是否需要审核
    private boolean mNeedCheck = false;

    private ScrollView sv_ori_detail;

    private RelativeLayout rl_ori_billno;

    private TextView tv_ori_billno;

    private TextView tv_ori_date;

    private TextView tv_ori_bu_label;

    private TextView tv_ori_bu;

    private ListView lv_ori_item;

    private LinearLayout ll_ori_bill_create;
    private TextView tv_bill_username;
    private TextView tv_bill_createdate;

    private RelativeLayout rl_bill_amount;
    private TextView tv_bill_acct;
    private TextView tv_bill_total_amount;

    private LinearLayout ll_purchase_check_line;
    private RelativeLayout rl_purchase_check_line;
    private TextView tx_purchase_check;

    private OrisAdapter mAdapter;

    /**
     * Null until initOriInfo finds the bill, which is why the menu code checks it before use.
     */
    private T mBill;

    private OtherInRemoteService mOtherInRBiz;

    private OtherInRecordService mOtherInBiz;

    private OtherExRemote mOtherExRBiz;

    private OtherExBiz mOtherExBiz;

    private OrisEntryDao mOrisBiz;

    private SettAcctManager mSettAcctBiz;

    private AssistManager mAssistBiz;

    private Contack mContack;

    private SettAcct mSettAcct;

    /**
     * Entry rows of the bill, also attached to mBill; checkBill walks this list to build the
     * upload entries.
     */
    private List<Oris> mOrisList;
    /**
     * Stays -1 until initBiz copies getBillType(); 0 selects the income stores, labels and right
     * code QTSR, and any other value the expense ones with QTZC.
     */
    protected int mBillType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy, so the application's activity list does not
        // keep this screen after it is destroyed.
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_ori_detail);

        // Must run before initView, which reads mBillType to pick the adapter mode and label; at
        // -1 the screen would be set up as an expense bill.
        initBiz();

        initView();
        bindEvents();
        setDefaultValues();
    }

    /**
     * Return 0 for an other-income bill; every other value is handled as other expense throughout
     * this class.
     */
    protected abstract int getBillType();

    private void initBiz() {
        // Read once at creation, so a config change made while this screen is open is not picked
        // up.
        mNeedCheck = BusinessConfig.getInstance().isBillRequiredCheck();

        mBillType = getBillType();
        mOtherInBiz = (OtherInRecordService) BizFactory.getDao(BizFactory.BizType.OTHERIN);
        mOtherInRBiz = (OtherInRemoteService) BizFactory.getRemote(BizFactory.BizType.OTHERIN);
        mOtherExBiz = (OtherExBiz) BizFactory.getDao(BizFactory.BizType.OTHEREX);
        mOtherExRBiz = (OtherExRemote) BizFactory.getRemote(BizFactory.BizType.OTHEREX);

        // These two are built on this activity's own database helper, while the other stores come
        // from BizFactory.
        mOrisBiz = new OrisEntryDao(getHelper());
        mSettAcctBiz = new SettAcctManager(getHelper());
        mAssistBiz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
    }

    @Override
    protected void initView() {
        sv_ori_detail = (ScrollView) findViewById(R.id.sv_ori_detail);
        rl_ori_billno = (RelativeLayout) findViewById(R.id.rl_ori_billno);
        tv_ori_billno = (TextView) findViewById(R.id.tv_ori_billno);
        tv_ori_date = (TextView) findViewById(R.id.tv_ori_date);
        tv_ori_bu_label = (TextView) findViewById(R.id.tv_ori_bu_label);
        tv_ori_bu = (TextView) findViewById(R.id.tv_ori_bu);
        lv_ori_item = (ListView) findViewById(R.id.lv_ori_item);
        ll_ori_bill_create = (LinearLayout) findViewById(R.id.ll_ori_bill_create);
        tv_bill_username = (TextView) findViewById(R.id.tv_bill_username);
        tv_bill_createdate = (TextView) findViewById(R.id.tv_bill_createdate);
        rl_bill_amount = (RelativeLayout) findViewById(R.id.rl_bill_amount);
        tv_bill_acct = (TextView) findViewById(R.id.tv_bill_acct);
        tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);

        ll_purchase_check_line = (LinearLayout) findViewById(R.id.ll_purchase_check_line); // 查看审核状态
        rl_purchase_check_line = (RelativeLayout) findViewById(R.id.rl_purchase_check_line); // 点击审核或反审核
        tx_purchase_check = (TextView) findViewById(R.id.tx_purchase_check); // 审核状态

        // Example: mBillType 0 gives OTHERIN_DETAIL and the label 客户; mBillType 2 gives
        // OTHEREX_DETAIL and 供应商.
        OrisAdapter.OriMode mode;
        if (mBillType == 0)
            mode = OrisAdapter.OriMode.OTHERIN_DETAIL;
        else {
            mode = OrisAdapter.OriMode.OTHEREX_DETAIL;
        }
        if (mBillType == 0) {// 其他收入
            tv_ori_bu_label.setText("客户");
        } else {
            tv_ori_bu_label.setText("供应商");
        }
        // Starts with an empty list; initOriView swaps in the real rows once the bill has loaded.
        mAdapter = new OrisAdapter(getContext(), new ArrayList<Oris>(), mode);

        // Cleared so nothing from the layout shows before the bill arrives.
        tv_ori_billno.setText("");
        tv_ori_date.setText("");
        tv_ori_bu.setText("");
        tv_bill_acct.setText("");
        tv_bill_total_amount.setText("");
    }

    @Override
    protected void bindEvents() {
        rl_purchase_check_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing when review is not required; initCheckView also hides the row in
                // that case.
                if (mNeedCheck) {
                    checkBill();
                }
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        setActionBarTitle("单据详情");
        // Loading is not done here but posted to the processing handler; the outcome comes back as
        // a UI message.
        getProcHandler().sendEmptyMessage(MSG_PROC_INIT_BILL);
    }

    /**
     * Returns true once a bill is in mBill. It first looks up the local id from KEY_BILL_ID, and
     * if that finds nothing it falls back to KEY_BILL_NO, where a missing bill, data type 0 or
     * state 1 gives false. The state rules apply only on the fallback path. getExtras() must be
     * non-null or this throws.
     */
    private boolean initOriInfo() {
        boolean result = false;
        // getLong yields a primitive that is boxed here, with 0 meaning no id was passed.
        Long billId = getIntent().getExtras().getLong("KEY_BILL_ID", 0L);
        if (billId != null && 0 != billId) {
            try {
                if(mBillType == 0){
                    mBill = (T) mOtherInBiz.findOneBy("billLocaId", billId);
                }else{
                    mBill = (T) mOtherExBiz.findOneBy("billLocaId", billId);
                }
            } catch (YSException e) {
                e.printStackTrace();
                mBill = null;
            }
        }

        if(mBill == null){
            try{
                if(mBillType == 0){
                    mBill = (T)mOtherInBiz.findByBillNo(getIntent().getStringExtra("KEY_BILL_NO"));
                }else{
                    mBill = (T)mOtherExBiz.findByBillNo(getIntent().getStringExtra("KEY_BILL_NO"));
                }

                // Returning false leads to MSG_UI_ERROR_UNSYNC, which closes the screen with a
                // not-yet-synced toast.
                if(mBill == null || mBill.getDataType() == 0){
                    return false;
                }
                if(mBill.getState() == 1){
                    return false;
                }
            }catch (YSException e){
                Logger.error(TAG, e.getMessage(), e);
                ErrorReporter.reportError(e);
                return false;
            }
        }

        // A failed or empty contact lookup leaves mContack null, which initOriView shows as 无.
        if(!StringUtil.isNullString(mBill.getBuId())){
            try{
                mContack = ((ContackBiz)BizFactory.getDao(BizFactory.BizType.CONTACK)).findFirstByField("id", mBill.getBuId());
            }catch (YSException e){
                mContack = null;
                e.printStackTrace();
            }
        }

        if(!StringUtil.isNullString(mBill.getAccountId())){
            try{
                mSettAcct = mSettAcctBiz.findBy("id", mBill.getAccountId());
            }catch (YSException e){
                mSettAcct = null;
                e.printStackTrace();
            }
        }
        // A bill with no local id gets an empty list, so the loop below, the adapter and checkBill
        // still have a list to walk.
        if(mBill.getBillLocaId() != null){
            mOrisList = mOrisBiz.findByBillId(mBill.getBillLocaId());
        }else{
            mOrisList = new ArrayList<Oris>();
        }

        // Rows whose type id is null or 0 are skipped; rows whose type is not found keep no
        // assist.
        for(Oris oris : mOrisList){
            if(oris.getTypeId() != null && 0 != oris.getTypeId()){
                Assist assist = mAssistBiz.getById(oris.getTypeId());
                if(assist != null)
                    oris.setTypeAssist(assist);
            }
        }

        mBill.setOrisEntry(mOrisList);
        result = true;
        return result;
    }

    private void initOriView() {
        // The bill-number row is hidden when the number is null or empty.
        if(StringUtil.isNullString(mBill.getBillNo()))
            rl_ori_billno.setVisibility(View.GONE);
        else
            rl_ori_billno.setVisibility(View.VISIBLE);
        mAdapter.setOris(mOrisList);
        lv_ori_item.setAdapter(mAdapter);
        // Must run after setAdapter, because the height is summed from the adapter's rows.
        resetListViewHeight(lv_ori_item);

        tv_ori_billno.setText(StringUtil.nullToEmpty(mBill.getBillNo()));
        // A missing date is formatted from new Date(0), the epoch, rather than left blank.
        tv_ori_date.setText(DateUtils.formatDate(mBill.getBillDate() == null ? new Date(0) : mBill.getBillDate()));
        tv_ori_bu.setText(mContack == null ? "无" : mContack.getName());
        if(mBill.getRealName() != null && mBill.getCreateTime() != null)
            ll_ori_bill_create.setVisibility(View.VISIBLE);
        else
            ll_ori_bill_create.setVisibility(View.GONE);
        tv_bill_username.setText(StringUtil.nullToEmpty(mBill.getRealName()));
        tv_bill_createdate.setText(DateUtils.formatDateTime(mBill.getCreateTime() == null ? new Date(0) : mBill.getCreateTime()));
        tv_bill_acct.setText(mSettAcct == null ? "无" : mSettAcct.getName());
        // A null total shows as ￥0; toPlainString keeps large or small amounts out of exponent
        // form.
        tv_bill_total_amount.setText("￥" + DecimalUtils.nullToZero(mBill.getTotalAmount()).toPlainString());
    }

    /**
     * Unreviewed bills (isCheck 0) get the review style and reviewed ones the un-review style;
     * either way the row is hidden when the user lacks the matching right for QTSR or QTZC.
     */
    private void initCheckView() {
        if (mNeedCheck) {
            ll_purchase_check_line.setVisibility(LinearLayout.VISIBLE);
            if (mBill.getIsCheck() == 0) {
                rl_purchase_check_line.setBackgroundResource(R.drawable.bill_check_selector);
                tx_purchase_check.setTextColor(getResources().getColor(R.color.tv_check));
                tx_purchase_check.setText(R.string.bill_check);
                if (mBillType == 0) {
                    if (!UserRightManager.getInstance().canCheck("QTSR"))
                        ll_purchase_check_line.setVisibility(View.GONE);
                } else {
                    if (!UserRightManager.getInstance().canCheck("QTZC"))
                        ll_purchase_check_line.setVisibility(View.GONE);
                }
            } else {
                rl_purchase_check_line.setBackgroundResource(R.drawable.bill_recheck_selector);
                tx_purchase_check.setTextColor(getResources().getColor(R.color.tv_recheck));
                tx_purchase_check.setText(R.string.bill_recheck);
                if (mBillType == 0) {
                    if (!UserRightManager.getInstance().canUncheck("QTSR"))
                        ll_purchase_check_line.setVisibility(View.GONE);
                } else {
                    if (!UserRightManager.getInstance().canUncheck("QTZC"))
                        ll_purchase_check_line.setVisibility(View.GONE);
                }
            }
        } else {
            ll_purchase_check_line.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Sets the list's height to the sum of every row's natural height plus the dividers between
     * rows, so it shows all rows at once. Example: 3 rows of 40px with a 2px divider give 120 + 2
     * × 2 = 124. An empty adapter gives 0, and a list with no adapter is left unchanged.
     */
    public static void resetListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports the
                // height it wants.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Math.max keeps the divider count at 0 rather than -1 when there are no rows.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A reviewed bill gets no edit item, but only while review is required. Before the bill
        // loads mBill is null, so only the right check applies; the menu is rebuilt once the bill
        // is shown.
        if (mNeedCheck && mBill != null && mBill.getIsCheck() == 1) {
            return super.onCreateOptionsMenu(menu);
        }
        if(mBillType == 0){
            if(!UserRightManager.getInstance().canUpdate("QTSR")){
                return super.onCreateOptionsMenu(menu);
            }
        }
        else{
            if(!UserRightManager.getInstance().canUpdate("QTZC")){
                return super.onCreateOptionsMenu(menu);
            }
        }
	    // MENU_ITEM_EDIT is the id onOptionsItemSelected matches on.
	    MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_EDIT, 0, R.string.edit), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // MENU_ITEM_EDIT and MENU_GROUP_ID come from the base activity.
            case MENU_ITEM_EDIT: {
                if (mBill == null) {
                    break;
                }
                if (mBillType == 0) {
                    EventTracker.onEvent(getContext(), "Bill_Other_in", "Click", "Edit");
                    // The update right is checked again at click time, not only when the menu was
                    // built.
                    if(!UserRightManager.getInstance().canUpdate("QTSR")){
                        showToast(getString(R.string.no_permisssion_update2, "其他收入单"));
                        return super.onOptionsItemSelected(item);
                    }
                    //其他收入
                    Intent intent = new Intent();
                    intent.setClass(this, OtherInEditActivity.class);
                    intent.putExtra("KEY_BILL_ID", mBill.getBillLocaId());
                    intent.putExtra("pageType", "edit");
                    startActivity(intent);
                    // This detail screen closes, so it is not left underneath the edit screen
                    // showing old data.
                    finish();
                } else {
                    EventTracker.onEvent(getContext(), "Bill_Other_ex", "Click", "Edit");
                    if(!UserRightManager.getInstance().canUpdate("QTZC")){
                        showToast(getString(R.string.no_permisssion_update2, "其他支出单"));
                        return super.onOptionsItemSelected(item);
                    }
                    //其他支出
                    Intent intent = new Intent();
                    intent.setClass(this, OtherExEditActivity.class);
                    intent.putExtra("KEY_BILL_ID", mBill.getBillLocaId());
                    intent.putExtra("pageType", "edit");
                    startActivity(intent);
                    finish();
                }
            }
            // Every path ends in the base class handler after the switch.
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存单据数据到本地
     */
    private void saveCollection() {
        // Errors are printed and their cause reported, then swallowed, so the caller gets no sign
        // that the save failed.
        mBill.setModifyLocalTime(Calendar.getInstance().getTime());
        try {
            if(mBillType == 0){
                mOtherInBiz.saveBill((OtherIn) mBill);
            }else{
                mOtherExBiz.saveBill((OtherEx) mBill);
            }
        } catch (YSException e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        // The loader's boolean decides whether the UI fills the views or closes the screen.
        switch (msg.what) {
            case MSG_PROC_INIT_BILL:
                if (!initOriInfo()) {
                    getUiHandler().sendEmptyMessage(MSG_UI_ERROR_UNSYNC);
                } else {
                    getUiHandler().sendEmptyMessage(MSG_UI_INIT_BILL);
                }
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_UI_INIT_BILL:
                initOriView();
                // The menu is rebuilt after the bill is set, so the edit item reflects the loaded
                // bill's review state and the user's rights.
                initCheckView();
                supportInvalidateOptionsMenu();
                sv_ori_detail.smoothScrollTo(0, 20);
                break;
            case MSG_UI_ERROR_UNSYNC:
                finish();
                showToastOnUiThread("这张单的数据还没有同步哦，请稍后再试");
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    /**
     * Set in the handler's onStart and cleared in onFinish, so a second tap while a request is
     * running does nothing.
     */
    private boolean isRunQueryForUpload = false;//是否有正在执行的审核业务
    /**
     * Builds an UploadOri from the bill using server-side ids (fid) for the contact, account and
     * entry categories, then sends a review or un-review request depending on the bill's current
     * check flag.
     */
    private void checkBill() {
        if(isRunQueryForUpload)
            return;
        if(mBill.getState() == 1){//新建的单据,提示先同步,然后再审核
            showToastOnUiThread("单据要先同步才可以审核哦");
            return;
        }
        // Only synced bills (state 0) go on; any other state returns without a message.
        if(mBill.getState() != 0){
            return;
        }
        // Captured before sending, so the handler flips the flag from its value at submit time.
        final int isCheck = mBill.getIsCheck();
        mBill.getCheckName();

        //封装提交参数
        final UploadOri ori = new UploadOri();
        // Carries both the local id and the server id of the bill.
        ori.setTempId(mBill.getBillLocaId());
        ori.setOnlineId(mBill.getBillId());
        try{
            if(!StringUtil.isNullString(mBill.getBuId())){
                // A missing or unknown contact uploads as id 0 with an empty name.
                Contack contack = ((ContackBiz)BizFactory.getDao(BizFactory.BizType.CONTACK)).findFirstByField("id", mBill.getBuId());
                if(contack != null){
                    ori.setBuId(contack.getFid());
                    ori.setContactName(String.valueOf(contack.getName()));
                }else{
                    ori.setBuId(0L);
                    ori.setContactName("");
                }
            }else{
                ori.setBuId(0L);
                ori.setContactName("");
            }
            if(!StringUtil.isNullString(mBill.getAccountId())){
                // This lookup uses the application's database helper rather than this activity's;
                // a missing account uploads an empty id.
                SettAcct acct = new SettAcctManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext())).findBy("id", mBill.getAccountId());
                if(acct != null){
                    ori.setAccId(String.valueOf(acct.getFid()));
                }else{
                    ori.setAccId("");
                }
            }else{
                ori.setAccId("");
            }
            ori.setDate(DateUtils.formatDate(mBill.getBillDate()));
            ori.setTotalAmount(DecimalUtils.nullToZero(mBill.getTotalAmount()));

            // Each entry's category is the Assist fid, or 0 when the row has no type or the type
            // is not found.
            List<UploadOris> datas = new ArrayList<UploadOris>();
            for(int i = 0; i < mOrisList.size(); i++){
                UploadOris pur = new UploadOris();
                if(mOrisList.get(i).getTypeId() != null && 0 != mOrisList.get(i).getTypeId()){
                    Assist assist = mAssistBiz.getById(mOrisList.get(i).getTypeId());
                    if(assist != null){
                        pur.setCategoryId(assist.getFid());
                    }else{
                        pur.setCategoryId(0L);
                    }
                }else{
                    pur.setCategoryId(0L);
                }
                pur.setAmount(mOrisList.get(i).getAmount());
                pur.setDescription(mOrisList.get(i).getDesc());
                datas.add(pur);
            }
            ori.setEntries(datas);
        }catch (YSException e){
            // On a lookup failure nothing is sent and the user sees no message.
            e.printStackTrace();
            return;
        }
        final String action;
        // Example: isCheck 1 sends state 4 with the label 反审核; isCheck 0 sends state 3 with 审核.
        if(isCheck == 1){
            ori.setState(4);
            action = "反审核";
        }else{
            ori.setState(3);
            action = "审核";
        }
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                isRunQueryForUpload = true;
                showNotCancelableDialog("正在" + action + "，请稍后...");
            }

            @Override
            public boolean handleResult(Date requestTime, SuccessItem successItem, FailItem failItem) {
                // Counts as success only with a success item and no fail item. Returns true only
                // after the local update has been saved.
                if (null != successItem && null == failItem) {
                    try {
                        mBill.setState(0);
                        // Flips the flag: a reviewed bill becomes unreviewed with its reviewer
                        // name cleared, and an unreviewed bill is marked reviewed with the last
                        // user's name.
                        mBill.setIsCheck(1 == isCheck ? 0 : 1);
                        mBill.setCheckName(1 == isCheck ? "" : YSApplication.getFdbLastUserName());
                        mBill.setModifyLocalTime(new Date(System.currentTimeMillis()));
                        if(mBillType == 0){
                            mOtherInBiz.updateBill((OtherIn)mBill);
                        }else{
                            mOtherExBiz.updateBill((OtherEx)mBill);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastOnUiThread(action + "失败");
                        return false;
                    }
                } else {
                    // With no fail item the reason part is left blank.
                    showToastOnUiThread("提交失败原因：" + (failItem == null ? "" : failItem.getReason()));
                }
                return false;
            }

            @Override
            public void onSuccess(RemoteResponse rsp) {
                super.onSuccess(rsp);
                showToastOnUiThread(action + "成功");
                // Redraws the review row and menu from the mBill fields updated in handleResult.
                initCheckView();
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onFailure(Request request, Exception error) {
                showToastOnUiThread(action + "失败" + error.getMessage());
            }

            @Override
            public void onFinish() {
                // Clears the guard and closes the dialog opened in onStart.
                isRunQueryForUpload = false;
                closeSingleDialog();
            }
        };

        if(mBillType == 0){
            // Type 1 marks an income upload and 2 an expense upload, sent through the matching
            // remote service.
            ori.setType(1);
            mOtherInRBiz.commitOri(ori, handler);
        }else{
            ori.setType(2);
            mOtherExRBiz.commitOri(ori, handler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity call made in onCreate.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
