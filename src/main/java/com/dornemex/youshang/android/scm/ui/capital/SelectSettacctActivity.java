/*
 * Shows the settlement accounts stored in the local database and, depending on the KEY_COME_FROM
 * extra, lets the user manage them (long press to edit or delete), pick one, or spread an amount
 * across several. Loading runs in two steps: loadData posts EVENT_LOAD_DATA to the processing
 * handler, whose callback queries settAcctBiz and posts the list to the UI handler, whose callback
 * refills acctList and redraws the adapter. Add, edit and delete send the account through
 * SettAcctRemoteApi.commitAcct, and a bizCode picks the result toast and follow-up. In multi mode,
 * per-account amounts are kept in settleEntryHashMap, handed to the adapter, and summed whenever
 * the adapter reports a change. The chosen entries and total go back to the caller through
 * setResult.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResponseResult;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctRemoteApi;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctUtils;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.capital.adapter.AccountAdapter;
import com.dornemex.youshang.android.scm.ui.view.SwitchButton;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算账户列表
 */
public class SelectSettacctActivity extends BaseListOrmLiteActivity {

    private static final String TAG = SelectSettacctActivity.class.getSimpleName();

    /**
     * Pull-down list bound to the adapter over acctList; a pull triggers a server fetch followed
     * by a local reload.
     */
    private PullDownListView mListView;
    /**
     * Rows behind the adapter. When the multi-account switch is off, index 0 holds the emptyAcct
     * placeholder.
     */
    private List<SettAcct> acctList;

    /**
     * Local data access, built in initData from the database helper. It is used for queries,
     * duplicate-name checks and as the target of remote commits and fetches.
     */
    private SettAcctManager settAcctBiz;

    /**
     * The same code means "query the database" on the processing handler and "apply the result
     * list" on the UI handler.
     */
    private static final int EVENT_LOAD_DATA = 3;
    /**
     * UI-handler code whose msg.obj is the EditText that should receive the soft keyboard.
     */
    private static final int EVENT_UI_SHOW_SOFTINPUT = 0;

    /**
     * Created on first long press and reused. Each showMenuDialog call replaces its item listener
     * so the listener captures the current account.
     */
    private AlertDialog.Builder mMenuBuilder;
    /**
     * Menu labels; same length and order as mMenuFlagList, so a dialog index selects both the
     * label and its action code.
     */
    private String[] mMenuStrArr;
    /**
     * Action codes (MENU_EDIT or MENU_DELETE) matching mMenuStrArr by index. Only codes the user
     * has rights for are present.
     */
    private List mMenuFlagList;

    /**
     * 来自 结算账户设置页面
     */
    public final static String VALUE_SETTING = "VALUE_SETTING";

    /**
     * 来自 采购付款、销售收款  来自点击
     */
    public final static String VALUE_SELECT = "VALUE_SELECT";

    /**
     * bindEvents treats any come-from value other than VALUE_SETTING and VALUE_SELECT as this
     * multi-select mode, which is the only mode that shows the multi-account switch.
     */
    public final static String VALUE_SELECT_MULTI = "VALUE_SELECT_MULTI";

    private static final int MENU_EDIT = 0;

    private static final int MENU_DELETE = 1;

    /**
     * One builder shared by the add and edit dialogs, created lazily by whichever opens first.
     */
    private CustomDialog.Builder mEditBuilder;

    /**
     * 是否来自
     * 可能值：VALUE_SETTING       VALUE_SELECT
     */
    private String mComeFrom = VALUE_SELECT;

    public final static String KEY_COME_FROM = "KEY_COME_FROM";//是否来自

    /**
     * Prepended to a formatted timestamp to make the number of a newly added account.
     */
    private final static String NUMBER_PREFIX = "ZH";


    /**
     * Placeholder row with no id. Choosing it in single-select mode returns null entries, meaning
     * no account. It is absent from the list while the multi-account switch is on.
     */
    private SettAcct emptyAcct;
    private SwitchButton switchMultiAccount;
    private LinearLayout linearMultiAccount;

    /**
     * Shows the sum of all per-account payments from settleEntryHashMap.
     */
    private TextView txtTotalAccountAmount;

    private LinearLayout linearTotalAccount;

    /**
     * Read from the incoming intent to force multi mode, and also written into every result intent
     * to tell the caller which mode was used.
     */
    public final static String KEY_MULTI_ACCOUNT = "KEY_MULTI_ACCOUNT";
    public final static String KEY_ACCOUNT_DATAS = "KEY_ACCOUNT_DATAS";
    /**
     * Extra holding the caller's maximum amount; the multi-account total must not exceed it on
     * save.
     */
    public final static String KEY_ACCOUNT_AMOUNT = "KEY_ACCOUNT_AMOUNT";
    /**
     * Selects which accounts findAll returns; defaults to true when absent.
     */
    public final static String KEY_IS_PAY_ACCOUNT = "KEY_IS_PAY_ACCOUNT";

    /**
     * Holds the same string as KEY_MULTI_ACCOUNT, so either constant names the same extra.
     */
    public final static String INTENT_MULTI_ACCOUNT = "KEY_MULTI_ACCOUNT";
    public final static String INTENT_ACCOUNT_DATAS = "INTENT_ACCOUNT_DATAS";
    public final static String INTENT_ACCOUNT_AMOUNT = "INTENT_ACCOUNT_AMOUNT";

    /**
     * Entries handed in by the caller, possibly null; they are only used to seed
     * settleEntryHashMap.
     */
    private List<SettleEntry> settleEntries;

    /**
     * Per-account entries keyed by account id. When two incoming entries share an id, the later
     * one wins. Its values are the source of both the displayed total and the saved result.
     */
    private HashMap<Long, SettleEntry> settleEntryHashMap;

    private AccountAdapter selectSettacctAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before initData toggles the switch, the adapter must
        // exist before bindEvents and the first UI message, and bindEvents needs mComeFrom from
        // initData.
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed again in onDestroy.
        YSApplication.addActivity(this);
        initView();
        initData();
        setDefaultValues();
        bindEvents();
        loadData();//加载数据
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_capital_selectacct);
        // The remaining views are bound through findView after the layout is set; initData touches
        // them right after.
        mListView = (PullDownListView) findViewById(R.id.capital_select_settacct_lv);

        linearMultiAccount = findView(R.id.linear_multi_account);
        switchMultiAccount = findView(R.id.swtich_multi_account);
        linearTotalAccount = findView(R.id.linear_total_account);
        txtTotalAccountAmount = findView(R.id.tv_total_account_amount);
    }


    int fromPosition = -1;

    private boolean mIsPayAccount = true;

    /**
     * Parses the intent extras before any listener exists. Checking the switch here therefore does
     * not trigger the checked-change listener, and the first load sees the switch state and skips
     * the placeholder.
     */
    private void initData() {
        acctList = new ArrayList<SettAcct>();
        settleEntryHashMap = new HashMap<>();
        if (getIntent() != null) {
            // The caller's row position, echoed back unchanged in the single-select result; -1
            // when absent.
            fromPosition = getIntent().getIntExtra("position", -1);

            if (!TextUtils.isEmpty(getIntent().getStringExtra(KEY_COME_FROM))) {
                mComeFrom = getIntent().getStringExtra(KEY_COME_FROM);
            }
            settleEntries = (List<SettleEntry>) getIntent().getSerializableExtra(KEY_ACCOUNT_DATAS);

            if (settleEntries != null && settleEntries.size() > 0) {
                for (SettleEntry entry : settleEntries) {
                    settleEntryHashMap.put(entry.getAccId(), entry);
                }


                // Two or more incoming entries turn multi mode on automatically, for example two
                // entries of 30 and 50 show a total of 80. A single entry leaves the switch as it
                // is.
                if (settleEntries.size() > 1) {
                    switchMultiAccount.setChecked(true);
                    linearTotalAccount.setVisibility(View.VISIBLE);
                    updateMultiAccountTotalAmount();
                }
            }

            // The caller can also force multi mode even with zero or one entry.
            if (getIntent().getBooleanExtra(KEY_MULTI_ACCOUNT, false)) {
                switchMultiAccount.setChecked(true);
                linearTotalAccount.setVisibility(View.VISIBLE);
                updateMultiAccountTotalAmount();
            }

            mIsPayAccount = getIntent().getBooleanExtra(KEY_IS_PAY_ACCOUNT, true);
        }
        settAcctBiz = new SettAcctManager(getDatabaseHelper());
        // Left without an id, which is how buildSingleAccountIntent recognises the placeholder.
        emptyAcct = new SettAcct();
        emptyAcct.setName("（空）");
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Does not read the database itself; the query happens in procHandlerCallback.
        getProcHandler().sendEmptyMessage(EVENT_LOAD_DATA); // 加载数据
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        setActionBarTitle(R.string.settle_acct);
        // Labels and codes are appended together, in edit-then-delete order and only for held
        // rights, so both lists stay index-aligned.
        List<String> list = new ArrayList<String>();
        mMenuFlagList = new ArrayList();
        if (UserRightManager.getInstance().hasRight("SettAcct", "UPDATE")) {
            list.add(getString(R.string.edit));
            mMenuFlagList.add(MENU_EDIT);
        }
        if (UserRightManager.getInstance().hasRight("SettAcct", "DELETE")) {
            list.add(getString(R.string.delete));
            mMenuFlagList.add(MENU_DELETE);
        }
        mMenuStrArr = new String[list.size()];
        list.toArray(mMenuStrArr);

        mListView.setRefreshModule("结算账户");
        mListView.setOnPullDownListener(new PullDownListView.PullDownListener() {

            @Override
            public void onRefresh() {
                pullToReflash();
            }

            @Override
            public void onLoadMore() {
                //无分页

            }
        });

        selectSettacctAdapter = new AccountAdapter(acctList);
        // The adapter shows amount inputs only while the switch is on; the switch listener keeps
        // this in sync later.
        selectSettacctAdapter.setShowAmount(switchMultiAccount.isChecked());
        selectSettacctAdapter.setSettleEntries(settleEntryHashMap);
        // Each amount change in the adapter refreshes the total label from settleEntryHashMap.
        selectSettacctAdapter.setOnChangeListener(new AccountAdapter.OnAccountChangeListener() {
            @Override
            public void onAccountChanged() {
                updateMultiAccountTotalAmount();
            }
        });
        mListView.setAdapter(selectSettacctAdapter);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Exactly one of three modes is wired: management by long press, single selection, or
        // single selection plus the multi-account switch.
        if (mComeFrom.equals(VALUE_SETTING)) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Data rows are read at position - 1, so position 1 is acctList index 0, the
                    // placeholder; only positions above 1 open the menu.
                    if (position > 1) {
                        showMenuDialog(acctList.get(position - 1));
                    }
                    // Returning true consumes the long press for every position, including the
                    // ignored ones.
                    return true;
                }
            });
            linearMultiAccount.setVisibility(View.GONE);
        } else if (mComeFrom.equals(VALUE_SELECT)) {

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    buildSingleAccountIntent(parent, position);
                }
            });
            linearMultiAccount.setVisibility(View.GONE);
        } else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    buildSingleAccountIntent(parent, position);
                }
            });
            linearMultiAccount.setVisibility(View.VISIBLE);
            switchMultiAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Rebuilds the options menu so that the Save item exists only while the switch
                    // is on.
                    invalidateOptionsMenu();

                    if (isChecked) {
                        // Multi mode has no placeholder row; turning the switch off puts it back
                        // at the top, matching what procHandlerCallback builds on the next load.
                        acctList.remove(emptyAcct);
                        updateMultiAccountTotalAmount();
                        linearTotalAccount.setVisibility(View.VISIBLE);
                    } else {
                        acctList.add(0, emptyAcct);
                        linearTotalAccount.setVisibility(View.GONE);
                    }
                    selectSettacctAdapter.setShowAmount(isChecked);

                    selectSettacctAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add is offered only with the add right. Save (Menu.FIRST + 100) appears only in multi
        // mode.
        if (UserRightManager.getInstance().canAdd("SettAcct")) {
            MenuItem addItem = menu.add(100, Menu.FIRST + 101, 0, R.string.add).setIcon(R.drawable.selector_actionbar_add_btn);
            MenuItemCompat.setShowAsAction(addItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        if (switchMultiAccount.isChecked()) {
            MenuItem saveItem = menu.add(100, Menu.FIRST + 100, 0, R.string.save).setIcon(R.drawable.selector_actionbar_save_btn);
            MenuItemCompat.setShowAsAction(saveItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add also requires checkFdbIsNotExpired to pass; otherwise the item is consumed and
        // nothing happens.
        if (item.getItemId() == Menu.FIRST + 101 && checkFdbIsNotExpired()) {
            showAddDialog();
        } else if (item.getItemId() == Menu.FIRST + 100) {


            // Sum of the payments the user entered per account.
            BigDecimal amount = calMultiAccountAmount();

            BigDecimal accountAmount = BigDecimal.ZERO;

            if (getIntent() != null) {

                // Replaces the zero default with the caller's cap.
                accountAmount = (BigDecimal) getIntent().getSerializableExtra(KEY_ACCOUNT_AMOUNT);
            }

            // Equal to the cap is allowed. For example, entries of 30 and 50 give 80: with a cap
            // of 70 a toast appears and the screen stays; with a cap of 100 the entries are
            // returned.
            if (amount != null && amount.compareTo(accountAmount) > 0) {
                showToast(getString(R.string.tip_exceed_payment));
            } else {


                // Result entries follow the map's iteration order, not the order the caller passed
                // in.
                List<SettleEntry> entries = new ArrayList<>();

                if (settleEntryHashMap != null && settleEntryHashMap.size() > 0) {

                    Iterator<Map.Entry<Long, SettleEntry>> iterator = settleEntryHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, SettleEntry> dataEntry = iterator.next();
                        entries.add(dataEntry.getValue());
                    }
                }

                Intent intent = new Intent();
                intent.putExtra(INTENT_ACCOUNT_DATAS, (Serializable) entries);
                intent.putExtra(INTENT_ACCOUNT_AMOUNT, amount);
                intent.putExtra(KEY_MULTI_ACCOUNT, true);
                setResult(RESULT_OK, intent);
                finish();
            }


        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Turns the tapped row into a one-element entry list, or null for a row without an id such as
     * the placeholder, then finishes with RESULT_OK in either case.
     */
    private void buildSingleAccountIntent(AdapterView<?> parent, int position) {


        Intent intent = new Intent();
        List<SettleEntry> settleEntries = new ArrayList<>();
        SettAcct settAcct = (SettAcct) parent.getItemAtPosition(position);
        if (settAcct != null && settAcct.getId() != null) {
            SettleEntry settleEntry = new SettleEntry();
            settleEntry.setAccId(settAcct.getId());
            settleEntry.setAccount(settAcct.getName());
            // The account number travels in the settlement field of the entry.
            settleEntry.setSettlement(settAcct.getNumber());

            settleEntries.add(settleEntry);
        }

        intent.putExtra(INTENT_ACCOUNT_DATAS, settleEntries.size() > 0 ? (Serializable) settleEntries : null);
        intent.putExtra("position", fromPosition);
        intent.putExtra(KEY_MULTI_ACCOUNT, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateMultiAccountTotalAmount() {

        txtTotalAccountAmount.setText(BigDecimalUtils.formatQuantity(calMultiAccountAmount()));
    }

    /**
     * Starts at zero, so an empty or null map yields zero. Each entry's payment is added through
     * DecimalUtils.add2.
     */
    private BigDecimal calMultiAccountAmount() {
        BigDecimal accountAmount = BigDecimal.ZERO;
        if (settleEntryHashMap != null && settleEntryHashMap.size() > 0) {
            Iterator<Map.Entry<Long, SettleEntry>> iterator = settleEntryHashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, SettleEntry> dataEntry = iterator.next();
                accountAmount = DecimalUtils.add2(accountAmount, dataEntry.getValue().getPayment());
            }
        }
        return accountAmount;
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message msg) {
        switch (msg.what) {
            // On this message the progress dialog closes, the list reloads and a sync success
            // toast is shown.
            case 1001010: {
                closeSingleDialog();
                loadData();
                showToastOnUiThread(R.string.base_sync_success);
            }
            break;

            // Posted to the UI handler because it closes a dialog; it ends the progress dialog and
            // shows a sync error toast.
            case 1008010: {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        closeSingleDialog();
                        showToastOnUiThread(R.string.base_sync_error);
                    }
                });
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_LOAD_DATA: {
                // A message without a list keeps the current rows and only redraws them.
                if (msg.obj != null) {
                    List<SettAcct> data = (List<SettAcct>) msg.obj;
                    // Clear and addAll keep the same list instance that was given to the adapter,
                    // so notifyDataSetChanged shows the new rows.
                    acctList.clear();
                    acctList.addAll(data);
                }
                selectSettacctAdapter.notifyDataSetChanged();
            }
            break;

            case EVENT_UI_SHOW_SOFTINPUT: {
                // Opens the keyboard for the dialog field carried in msg.obj.
                InputViewUtil.showSoftInput(SelectSettacctActivity.this, (EditText) msg.obj);
            }
            break;

        }
        // Every message is also passed to the base class after local handling.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_LOAD_DATA: {
                try {
                    // Fresh list on each load; the placeholder is prepended only when the switch
                    // is off, mirroring the switch listener.
                    List<SettAcct> list = settAcctBiz.findAll(mIsPayAccount);
                    if (!switchMultiAccount.isChecked()) {
                        list.add(0, emptyAcct);
                    }
                    Message uiMsg = getUiHandler().obtainMessage();
                    uiMsg.what = EVENT_LOAD_DATA;
                    uiMsg.obj = list;
                    getUiHandler().sendMessage(uiMsg);
                } catch (YSException e) {
                    e.printStackTrace();
                    ErrorReporter.reportError(e.getCause());
                }
            }
            break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * 弹出长按后的菜单
     */
    private void showMenuDialog(final SettAcct acct) {
        // No dialog opens without an account or when the user holds neither the update nor the
        // delete right.
        if (acct == null || mMenuStrArr == null || mMenuStrArr.length == 0
                || mMenuFlagList == null || mMenuFlagList.size() == 0) {
            return;
        }

        if (mMenuBuilder == null) {
            mMenuBuilder = new AlertDialog.Builder(this);
        }

        mMenuBuilder.setItems(mMenuStrArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against an index outside the code list before unboxing the action code.
                if (mMenuFlagList.size() > which) {
                    switch ((Integer) mMenuFlagList.get(which)) {
                        case MENU_EDIT:
                            // Alipay accounts are refused for both edit and delete; only a toast
                            // is shown.
                            if (SettAcctUtils.isAlipayAcct(SelectSettacctActivity.this, acct)) {
                                showToastOnUiThread(getString(R.string.tip_cant_update_alipay));
                            } else {
                                showUpdateDialog(acct);
                            }
                            break;

                        case MENU_DELETE:
                            if (SettAcctUtils.isAlipayAcct(SelectSettacctActivity.this, acct)) {
                                showToastOnUiThread(getString(R.string.tip_cant_delete_alipay));
                            } else {
                                // The account object is marked with state 2 and sent with bizCode
                                // 5, which the upload callback treats as a delete.
                                acct.setState(2);
                                uploadSettacct(acct, 0, 5);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });
        mMenuBuilder.create().show();
    }

    /**
     * 修改结算账户
     */
    private void showUpdateDialog(final SettAcct acct) {
        // Fills the shared builder with a fresh view each time, so values typed in an earlier
        // dialog do not carry over.
        if (mEditBuilder == null) {
            mEditBuilder = new CustomDialog.Builder(this);
        }
        if (acct != null) {
            LayoutInflater inflater = LayoutInflater.from(SelectSettacctActivity.this);
            View view = inflater.inflate(R.layout.view_edit_settacct, null);
            final EditText nameEdit = (EditText) view.findViewById(R.id.editName);
            final EditText balanceEdit = (EditText) view.findViewById(R.id.editBalance);

            nameEdit.setText(acct.getName());
            if (!TextUtils.isEmpty(acct.getName())) {
                // Places the cursor after the existing name.
                nameEdit.setSelection(acct.getName().length());
            }
            // A null balance shows as an empty field rather than "null".
            balanceEdit.setText((acct.getAmount() == null ? "" : acct.getAmount().toPlainString()));

            mEditBuilder.setTitle(getString(R.string.edit_settacct))
                    .setCustomView(view)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
                                // An unchanged name skips the duplicate check; otherwise
                                // checkInputName must accept the new name.
                                if (nameEdit.getText().toString().trim().equals(acct.getName())
                                        || checkInputName(nameEdit.getText().toString().trim())) {
                                    acct.setName(nameEdit.getText().toString());
                                    // An empty balance field is saved as zero.
                                    if (TextUtils.isEmpty(balanceEdit.getText().toString())) {
                                        acct.setAmount(BigDecimal.ZERO);
                                    } else {
                                        acct.setAmount(new BigDecimal(balanceEdit.getText().toString()));
                                    }
                                    // Sent with state 1 and bizCode 0, the edit case in the upload
                                    // callback. The dialog is dismissed only on this path, after
                                    // the upload has started.
                                    acct.setState(1);
                                    uploadSettacct(acct, 0, 0);
                                    dialog.dismiss();
                                }
                            } else {
                                showToastOnUiThread(R.string.error_network_disconnect);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            mEditBuilder.create().show();
            // The keyboard request is delayed by 500 ms, whereas the add dialog requests it
            // immediately.
            getUiHandler().sendMessageDelayed(getUiHandler().obtainMessage(EVENT_UI_SHOW_SOFTINPUT, nameEdit), 500);
        }
    }

    /**
     * 新增结算账户
     */
    private void showAddDialog() {
        if (mEditBuilder == null) {
            mEditBuilder = new CustomDialog.Builder(this);
        }
        LayoutInflater inflater = LayoutInflater.from(SelectSettacctActivity.this);
        View view = inflater.inflate(R.layout.view_edit_settacct, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.editName);
        final EditText balanceEdit = (EditText) view.findViewById(R.id.editBalance);
        // The balance field is filtered by DecimalTextWatcher with arguments 3 and 2 and starts at
        // "0".
        balanceEdit.addTextChangedListener(new DecimalTextWatcher(3, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
            }
        });
        balanceEdit.setText("0");
        mEditBuilder.setTitle(getString(R.string.add_settacct))
                .setCustomView(view)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
                            String inputName = nameEdit.getText().toString();
                            // Requires both a network connection and a non-empty name not already
                            // used in the local database.
                            if (checkInputName(inputName)) {
                                // The current time in milliseconds serves as the local id. After a
                                // successful upload, the server's onlineId is stored separately in
                                // fid.
                                long id = System.currentTimeMillis();
                                SettAcct acct = new SettAcct();
                                acct.setId(id);
                                acct.setName(inputName);
                                // The number is NUMBER_PREFIX followed by the formatted current
                                // time.
                                acct.setNumber(NUMBER_PREFIX + DateUtils.formatTimestamp(Calendar.getInstance().getTime()));
                                acct.setType(1);
                                // The balance date is taken from the start date of
                                // YSApplication.getFdb().
                                acct.setBalanceDate(YSApplication.getFdb().getStartDate());
                                if (TextUtils.isEmpty(balanceEdit.getText().toString().trim())) {
                                    acct.setAmount(BigDecimal.ZERO);
                                } else {
                                    acct.setAmount(new BigDecimal(balanceEdit.getText().toString().trim()));
                                }
                                // Sent with state 4 and bizCode 2, which the upload callback
                                // treats as an add.
                                acct.setState(4);
                                acct.setDataType(0);
                                acct.setAcctId(0L);
                                acct.setIsDelete(false);
                                uploadSettacct(acct, 0, 2);
                                dialog.dismiss();
                            }
                        } else {
                            showToastOnUiThread(R.string.error_network_disconnect);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mEditBuilder.create().show();
        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_SHOW_SOFTINPUT, nameEdit));
    }

    /**
     * 校验名称
     */
    private boolean checkInputName(String name) {
        // Returns false for an empty name or an existing name, each with a toast, and also on a
        // database error, which is reported without a toast.
        boolean canSave = false;
        if (TextUtils.isEmpty(name)) {
            showToastOnUiThread(getString(R.string.tip_please_input_name));
        } else {
            try {
                if (settAcctBiz.existsByName(name)) {
                    showToastOnUiThread(getString(R.string.tip_this_name_already_exist));
                } else {
                    canSave = true;
                }
            } catch (YSException e) {
                e.printStackTrace();
                ErrorReporter.reportError(e.getCause());
            }
        }
        return canSave;
    }

    /**
     * bizCode selects the messages and follow-up: 0 edit, 2 add, 5 delete. Nothing happens for a
     * null account or when no remote API is registered.
     */
    private void uploadSettacct(final SettAcct settacct, int action, final int bizCode) {
        if (settacct != null) {
            SettAcctRemoteApi settAcctRemoteApi = (SettAcctRemoteApi) BizFactory.getRemote(BizFactory.BizType.SETTACCT);
            if (settAcctRemoteApi != null) {
                settAcctRemoteApi.commitAcct(settacct, settAcctBiz, new RequestCallback() {

                    @Override
                    public void onStart() {
                        // A non-cancelable progress dialog stays up until onComplete closes it.
                        showNotCancelableDialog(getString(R.string.uploading_now));
                    }

                    @Override
                    public void onComplete() {
                        closeSingleDialog();
                    }

                    @Override
                    public void onRequestError(Request request, Exception e) {
                        // Edit and delete reload the list from the database after a request error;
                        // add does not, since the new account object was never placed in acctList.
                        switch (bizCode) {
                            case 0:
                                showToastOnUiThread("修改结算账户失败");
                                loadData();
                                break;
                            case 2:
                                showToastOnUiThread("新增结算账户失败");
                                break;
                            case 5:
                                showToastOnUiThread("删除结算账户失败");
                                loadData();
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        RemoteResponse result = (RemoteResponse) obj;
                        JSONObject dataJson = result.getObjectByKey("data");

                        boolean ret = (dataJson != null);
                        String msg = null;

                        JSONArray failArray = dataJson != null ? dataJson.optJSONArray("failList") : null;
                        if (failArray != null && failArray.length() > 0) {
                            ret = false;
                            try {
                                JSONObject jsonObject = failArray.getJSONObject(0);
                                msg = jsonObject.optString("reason", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        switch (bizCode) {
                            case 0:
                                msg = (ret ? "修改结算账户成功" : msg);
                                break;
                            case 2:
                                msg = (ret ? "新增结算账户成功" : msg);
                                if (ret) {
                                    // For an add, the first successList entry's onlineId is parsed
                                    // as a long into fid and then passed to addDataRight. A
                                    // missing or empty onlineId skips both.
                                    JSONArray successArray = dataJson.optJSONArray("successList");
                                    if (successArray != null && successArray.length() > 0) {
                                        try {
                                            JSONObject jsonObject = successArray.getJSONObject(0);
                                            String onlineId = jsonObject.optString("onlineId", "");
                                            if (!TextUtils.isEmpty(onlineId)) {
                                                settacct.setFid(Long.valueOf(onlineId));
                                                settAcctBiz.addDataRight(settacct);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            case 5:
                                msg = (ret ? "删除结算账户成功" : msg);
                                if (ret) {
                                    // A successful delete also clears the remembered last account
                                    // if it was this one.
                                    deleteLastSavaSettacct(settacct.getId());
                                }
                                break;

                            default:
                                break;
                        }

                        // onSuccess shows only a toast; it does not reload the list.
                        showToastOnUiThread(msg);
                    }

                    @Override
                    public void onRemoteFailure(RemoteResponse obj) {
                        RemoteResponse errorRet = obj;
                        // Each of the three business codes reloads the list from the database
                        // after a remote failure; no toast is shown here.
                        switch (bizCode) {
                            case 0:
                            case 2:
                            case 5:
                                loadData();
                                break;
                        }
                    }
                });
            }

        }
    }

    /**
     * 如果删除，则删除记忆最后支付和收款账户
     *
     * @param accountId
     */
    private void deleteLastSavaSettacct(long accountId) {
        // Default is -1 when nothing is stored. For example, a stored 42 with deleted id 42 resets
        // the value to SettleEntry.ACCT_EMPTY_ID; any other stored id is left untouched.
        SharedPreferences sp = PreferencesUtil.getServiceSharedPreferences();
        long lastAccountId = sp.getLong("last_account_id", -1);
        Long id = Long.valueOf(lastAccountId);
        if (id.longValue() == accountId) {
            // 两个账户id相同时
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("last_account_id", SettleEntry.ACCT_EMPTY_ID);
            // 提交修改
            edit.commit();
        }
    }

    /**
     * 拉动刷新
     */
    private void pullToReflash() {
        // Fetches accounts from the server into settAcctBiz and reloads the local list on success.
        // Failures are silent, and onFinish always ends the refresh indicator.
        SettAcctRemoteApi settAcctRemoteApi = (SettAcctRemoteApi) BizFactory.getRemote(BizFactory.BizType.SETTACCT);
        if (settAcctRemoteApi != null) {
            settAcctRemoteApi.fetchWith(settAcctBiz, new AbstractResponseCallback() {

                @Override
                public void onSuccess(RemoteResponse result) {
                    loadData();
                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public void onFinish() {
                    mListView.notifyRefreshFinished();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the base class tears down.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
