/*
 * Lists the customer or supplier categories (Assist records) from the local database so the user
 * can pick one and return it to the caller. The same screen can add, edit and delete categories,
 * but only where the user's rights allow. To load, readFirstPageData checks the query right and
 * sends what=1, arg1=1 to the processing handler. procHandlerCallback then calls onReflash, which
 * queries and sorts the rows and passes them to uiHandlerCallback. That method rebuilds mList,
 * optionally with a leading "全部" entry, and refreshes the adapter. Pull-to-refresh sends what=1
 * with arg1 left at 0 instead, which runs synchAssist, then syncDelete, then a local reread.
 * Writes need a network connection, go through AssistManager, and then start AutoCommitService
 * with type 9.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dornemex.component.pullswipelistview.PullToRefreshSwipeMenuListView;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.setting.contacttype.ContactTypeAdapter;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客户／供应商分类列表页
 */
public class ContackTypeActivity extends BaseFragmentOrmLiteActivity {

    /**
     * Value of the "contack_type" extra that selects customer categories. It is also the default
     * when the extra is absent, and it is passed to queryCustomerOrSupplyTypes.
     */
    public static final int CONTACK_TYPE_CUSTOMER = 100;

    /**
     * Supplier categories; every check compares only against CONTACK_TYPE_CUSTOMER, so any other
     * value takes the supplier branch.
     */
    public static final int CONTACK_TYPE_SUPPLIER = 101;

    private static final String TAG = ContackTypeActivity.class.getSimpleName();

    private PullToRefreshSwipeMenuListView slv_list_contack_type;

    /**
     * Backing list shared with the adapter; cleared and refilled in uiHandlerCallback, and indexed
     * by onEdit and onDelete through mCurrentClickPosition.
     */
    private List<Assist> mList;

    private ContactTypeAdapter mAdapter;

    /**
     * Long-press menu builder, left null when the user has neither edit nor delete right, which
     * turns the long-press menu off.
     */
    private AlertDialog.Builder mbuilderContackType;

    /**
     * Name of the synthetic entry with id -1 prepended when containsAll is set; long-press ignores
     * rows with this name, so the entry can't be edited or deleted.
     */
    private final String LIST_ITEM_ALL = "全部";

    /**
     * Index into mList (not the list-view position) of the row last long-pressed; set just before
     * the menu shows and read by the menu's click handler.
     */
    private int mCurrentClickPosition = -1;

    private int mContackType = CONTACK_TYPE_CUSTOMER;

    private boolean containsAll = false;

    /**
     * Equals the what code readFirstPageData uses (1); procHandlerCallback tells the two apart
     * only by arg1.
     */
    private final int MSG_QUERY_PULL_REFRESH = 1;

    private final int pageSize = 50;

    /**
     * Row count of the last query, reset to 0 after each UI update so an empty result leaves it at
     * 0.
     */
    private int responseCount = 0;

    /**
     * True only when the last query returned exactly pageSize (50) rows.
     */
    private boolean canLoadMore = true;

    private final int DEFAULT_SELECT_P = -1;

    private int selectPosition = DEFAULT_SELECT_P;

    private AssistManager mAssistBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_contack_type);
        // Both extras are read from the launching intent; a missing key falls back to customer
        // categories and no "全部" entry.
        mContackType = getIntent().getExtras().getInt("contack_type", CONTACK_TYPE_CUSTOMER);
        containsAll = getIntent().getExtras().getBoolean("contains_all", false);
        // mList and the adapter are created later in setDefaultValues; the first load happens in
        // onResume, which runs after onCreate, so the list exists by then.
        initBiz();
        initView();
        bindEvents();
        setDefaultValues();
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message msg) {
        // Both sync-result messages close the progress dialog that onDelete and the edit dialog
        // leave open, then toast success or failure.
        switch (msg.what) {
            case 1009004:
                closeSingleDialog();
                showToastOnUiThread(R.string.base_sync_success);
                break;
            case 1010004:
                closeSingleDialog();
                showToastOnUiThread(R.string.base_sync_error);
                break;
            default:
                break;
        }
    }

    private void initBiz() {
        mAssistBiz = new AssistManager(getHelper());
    }

    @Override
    protected void initView() {
        super.initView();
        if (mContackType == CONTACK_TYPE_CUSTOMER) {
            setActionBarTitle("客户类别");
        } else {
            setActionBarTitle("供应商类别");
        }
        slv_list_contack_type =
                (PullToRefreshSwipeMenuListView) this.findViewById(R.id.slv_list_contack_type);
        initLongClickDialog();
    }

    /**
     * Menu order is edit before delete, and each item is added only with the matching right for
     * the current kind, so the list may hold zero, one or two items.
     */
    private void initLongClickDialog() {
        mbuilderContackType = new AlertDialog.Builder(getContext());
        List<String> menuItems = new ArrayList<String>();
        if (mContackType == CONTACK_TYPE_CUSTOMER) {
            if (UserRightManager.getInstance().canUpdate("BUTYPE")) {
                menuItems.add("编辑");
            }
        } else {
            if (UserRightManager.getInstance().canUpdate("SUPPLYTYPE")) {
                menuItems.add("编辑");
            }
        }

        if (mContackType == CONTACK_TYPE_CUSTOMER) {
            if (UserRightManager.getInstance().canDelete("BUTYPE")) {
                menuItems.add("删除");
            }
        } else {
            if (UserRightManager.getInstance().canDelete("SUPPLYTYPE")) {
                menuItems.add("删除");
            }
        }

        String[] arrayContackType = menuItems.toArray(new String[menuItems.size()]);
        if (arrayContackType.length > 0) {
            mbuilderContackType.setItems(arrayContackType, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                        // Position 0 is edit when the user may update; otherwise delete is the
                        // only item and sits at 0. For example, with only the delete right the
                        // items are ["删除"], so a tap at 0 finds canUpdate false and calls
                        // onDelete.
                        case 0:

                            if (mContackType == CONTACK_TYPE_CUSTOMER) {
                                if (UserRightManager.getInstance().canUpdate("BUTYPE")) {
                                    onEdit(mCurrentClickPosition);
                                } else {
                                    onDelete(mCurrentClickPosition);
                                }

                            } else {
                                if (UserRightManager.getInstance().canUpdate("SUPPLYTYPE")) {
                                    onEdit(mCurrentClickPosition);
                                } else {
                                    onDelete(mCurrentClickPosition);
                                }
                            }

                            break;
                        // Position 1 exists only when both rights are present, so it is always
                        // delete.
                        case 1:
                            onDelete(mCurrentClickPosition);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // No items: a null builder tells the long-click listener to show nothing.
            mbuilderContackType = null;
        }
    }

    private void onEdit(int currentClickPosition) {
        Assist mAssist = mList.get(currentClickPosition);
        // Mode 1 edits the list's own Assist object in place.
        showTypeEditDialog("修改类别", mAssist, 1);
    }

    private void onDelete(final int currentClickPosition) {
        // isCustomerCategoryUsed is called for both kinds; a category already in use is refused
        // with a toast before any network check.
        if (mAssistBiz.isCustomerCategoryUsed(mList.get(currentClickPosition).getId())) {
            showToastOnUiThread("已被使用过，不能删除哦");
        } else {
            //判断是否有网络，如果无网络则不能操作
            if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
                // On success the progress dialog is not closed here; onEventBusReceive closes it
                // when a sync result message arrives.
                showNotCancelableDialog(getString(R.string.uploading_now));
                // disable must report more than zero affected rows to count as success.
                if (mAssistBiz.disable(mList.get(currentClickPosition).getId()) > 0) {
                    // Removing the row at once updates mList before the reread in
                    // readFirstPageData replaces its contents anyway.
                    mList.remove(currentClickPosition);

                    // 界面操作，执行刷新列表
                    readFirstPageData();

                    // Type 9 is the same value the add and edit paths pass to AutoCommitService.
                    Intent it = new Intent(this, AutoCommitService.class);
                    it.putExtra("type", 9);
                    this.startService(it);
                } else {
                    // 界面操作，执行刷新列表
                    readFirstPageData();
                    closeSingleDialog();
                    showToastOnUiThread("删除类别失败");
                }
            } else {
                showToastOnUiThread(R.string.error_network_disconnect);
            }
        }

    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        slv_list_contack_type.setPullRefreshEnable(true);
        // Load-more stays off, so the empty onLoadMore is never needed.
        slv_list_contack_type.setPullLoadEnable(false);
        slv_list_contack_type.setRefreshTime(PreferencesUtil.getInstance()
                .getLastTimeDL(BizFactory.BizType.CONTACK));
        slv_list_contack_type.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //判断是否具有权限
                if (mContackType == CONTACK_TYPE_CUSTOMER) {
                    if (UserRightManager.getInstance().canQuery("BUTYPE")) {
                        // sendEmptyMessage leaves arg1 at 0, so procHandlerCallback takes the
                        // network sync path rather than the local read.
                        getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
                    } else {
                        // Without the query right the spinner is stopped at once; otherwise it
                        // would keep spinning.
                        slv_list_contack_type.stopRefresh();
                    }
                } else {
                    if (UserRightManager.getInstance().canQuery("SUPPLYTYPE")) {
                        getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
                    } else {
                        slv_list_contack_type.stopRefresh();
                    }
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        slv_list_contack_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                Intent intent = new Intent();
                // getItemAtPosition maps the list-view position itself, unlike the long-click
                // path; choosing "全部" returns the id -1 entry.
                Object object = parent.getItemAtPosition(position);
                intent.putExtra("assist", (Serializable) object);
                // The caller receives the chosen Assist under "assist" with RESULT_OK, and the
                // screen closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        slv_list_contack_type.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mbuilderContackType != null) {
                    // position - 1 turns the list-view position into an mList index; the synthetic
                    // "全部" row is skipped.
                    if (!LIST_ITEM_ALL.equals(mList.get(position - 1).getName())) {
                        mCurrentClickPosition = position - 1;
                        mbuilderContackType.show();
                    }
                }
                // Returning true consumes the long press, so the item click listener doesn't also
                // fire and close the screen.
                return true;
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // The adapter holds this same list instance, so later clear/addAll calls show up after
        // notifyDataSetChanged.
        mList = new ArrayList<Assist>();
        mAdapter = new ContactTypeAdapter(this, mList);
        slv_list_contack_type.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //判断是否具有权限
        if (mContackType == CONTACK_TYPE_CUSTOMER) {
            // The add action appears only with the add right for the current kind; addContackType
            // still checks the right again.
            if (UserRightManager.getInstance().canAdd("BUTYPE")) {
                // MENU_ITEM_ADD must match the case in onOptionsItemSelected.
                MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add)
                                .setIcon(R.drawable.selector_actionbar_add_btn),
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            if (UserRightManager.getInstance().canAdd("SUPPLYTYPE")) {
                MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add)
                                .setIcon(R.drawable.selector_actionbar_add_btn),
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The add action opens the edit dialog in mode 0.
            case MENU_ITEM_ADD:
                addContackType();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void readFirstPageData() {
        //判断是否有权限
        if (mContackType == CONTACK_TYPE_CUSTOMER) {
            // Without the query right a toast is shown and nothing loads, so mList keeps its
            // previous contents.
            if (!UserRightManager.getInstance().canQuery("BUTYPE")) {
                showToast(getString(R.string.no_permisssion_query2, "客户类别"));
                return;
            }
        } else {
            if (!UserRightManager.getInstance().canQuery("SUPPLYTYPE")) {
                showToast(getString(R.string.no_permisssion_query2, "供应商类别"));
                return;
            }
        }
        // arg1 为 1 时读取本地数据，否则执行同步
        Message msg = getProcHandler().obtainMessage();
        msg.what = 1;
        msg.arg1 = 1;
        getProcHandler().sendMessage(msg);
    }

    private void onReflash() {
        List<Assist> list = null;
        try {
            list = mAssistBiz.queryCustomerOrSupplyTypes(mContackType);
        } catch (SQLException e) {
            e.printStackTrace();
            // A database error becomes an empty list, so the UI still clears and stops the refresh
            // indicator.
            list = new ArrayList<Assist>();
        }
        if (list == null) {
            // A null result sends nothing to the UI handler, so the list and the refresh indicator
            // are left as they were.
            return;
        }

        // Ordering comes from Assist's natural ordering.
        Collections.sort(list);

        Message msg = getUiHandler().obtainMessage();
        // what=1 is handled by uiHandlerCallback; the list travels in msg.obj.
        msg.what = 1;
        msg.obj = list;
        getUiHandler().sendMessage(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1:
                List<Assist> list = (List<Assist>) msg.obj;
                // Clearing first means an empty or null result shows an empty list with no "全部"
                // entry.
                mList.clear();
                if (list != null && list.size() > 0) {
                    responseCount = list.size();
                    // The "全部" entry is added only when at least one real category came back, and
                    // it always sits at index 0.
                    if (containsAll) {
                        Assist all = new Assist();
                        all.setId(-1l);
                        all.setName(LIST_ITEM_ALL);
                        mList.add(all);
                    }
                    mList.addAll(list);
                }

                slv_list_contack_type.setRefreshTime(PreferencesUtil.getInstance()
                        .getLastTimeDL(BizFactory.BizType.CONTACK));
                slv_list_contack_type.stopRefresh();
                // Example: 50 rows makes canLoadMore true; 12 rows, or an empty result with
                // responseCount still 0, makes it false.
                if (pageSize != responseCount) {
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
                responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1:
                // arg1 1 comes from readFirstPageData (local read); any other value, such as 0
                // from pull-to-refresh, runs synchAssist.
                if (msg.arg1 == 1) {
                    onReflash();
                } else {
                    synchAssist();
                }
                break;
            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    public void synchAssist() {
        SynchManager.synchAssist(this, false, false, false, new BaseScheduler<Assist>() {

            @Override
            public void onUploadCompleted(List<Assist> uploaded, List<Assist> failed) {
            }

            @Override
            public void onSynchrnzCompleted(int errorCode, String errorMsg) {
                // The delete sync starts on completion whatever errorCode reports, so the two
                // syncs always run in this order.
                syncDelete();
            }

        });
    }

    public void syncDelete() {

        SynchManager.syncDelete(this, true, false, true, new BaseScheduler<DeleteRecord>() {

            @Override
            public void onUploadCompleted(List<DeleteRecord> uploaded, List<DeleteRecord> failed) {

            }

            @Override
            public void onSynchrnzCompleted(int errorCode, String errorMsg) {
                // Posted to the UI handler so readFirstPageData, which may show a toast, runs
                // there after the delete sync.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        readFirstPageData();
                    }
                });
            }
        });
    }

    /**
     * 新增或修改分类，mode 为 0 时新增，为 1 时修改
     */
    private void showTypeEditDialog(String title, Assist editedAssist, final int mode) {
        // The content view gets a null parent; CustomDialog attaches it through setCustomView.
        View view = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.dialog_content_set_category_add, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.dialog_set_category_add_name_edt);

        final Assist mAssist = editedAssist;
        // Edit mode pre-fills the current name; add mode (null) starts empty.
        if (mAssist != null) {
            nameEdit.setText(mAssist.getName());
        }
        Dialog dialog =
                new CustomDialog.Builder(this).setTitle(title).setCustomView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //如果有网络才能添加、修改客户／供应商分类
                                if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
                                    try {


                                        Assist assist = null;
                                        String typeNumber = null;
                                        // A new category gets dataType 0, level 0 and parent 0,
                                        // plus a typeNumber matching the screen's kind;
                                        // isNameExists uses the same typeNumber.
                                        if (mode == 0) {
                                            assist = new Assist();
                                            assist.setDataType(0);
                                            if (mContackType == CONTACK_TYPE_CUSTOMER) {
                                                typeNumber = "customertype";
                                            } else {
                                                typeNumber = "supplytype";
                                            }
                                            // The id comes from the clock in milliseconds.
                                            assist.setId(System.currentTimeMillis());
                                            assist.setTypeNumber(typeNumber);
                                            assist.setLevel(0);
                                            assist.setParentId(0L);
                                        } else if (mode == 1) {
                                            // Edits modify the Assist held in mList, so the shown
                                            // row changes even before the save finishes.
                                            assist = mAssist;
                                            if (assist != null) {
                                                typeNumber = assist.getTypeNumber();
                                            }
                                        } else {
                                            dialog.dismiss();
                                            return;
                                        }

                                        String name = nameEdit.getText().toString();
                                        // TextUtils.isEmpty only catches null or zero length, so a
                                        // name made of spaces passes; an empty name leaves the
                                        // dialog open.
                                        if (TextUtils.isEmpty(name)) {
                                            showToastOnUiThread("输入类别名称");
                                        } else {

                                            try {
                                                // A duplicate name within the same typeNumber keeps
                                                // the dialog open; a YSException reports its cause
                                                // and also returns without a message.
                                                if (mAssistBiz.isNameExists(name, typeNumber)) {
                                                    showToastOnUiThread("此类别名称已经存在了 ");
                                                    return;
                                                }
                                            } catch (YSException e) {
                                                e.printStackTrace();
                                                ErrorReporter.reportError(e.getCause());
                                                return;
                                            }

                                            // State is the mode itself: 0 for a new record, 1 for
                                            // a modified one.
                                            assist.setState(mode);
                                            assist.setName(nameEdit.getText().toString());
                                            showNotCancelableDialog(getString(R.string.uploading_now));
                                            final Assist finalAssist = assist;
                                            TaskExecutor.runInBackground(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mode == 0) {
                                                        // Insert must return exactly 1; any other count only
                                                        // closes the progress dialog, with no toast and no
                                                        // reread.
                                                        if (mAssistBiz.insert(finalAssist) != 1) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    closeSingleDialog();
                                                                }
                                                            });
                                                            return;
                                                        }
                                                    } else if (mode == 1) {
                                                        // The update's result is not checked; the reread and
                                                        // the commit service follow either way.
                                                        mAssistBiz.update(finalAssist);

                                                    } else {
                                                        return;
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // readFirstPageData touches UI and handlers, so it
                                                            // is sent back to the main thread from this
                                                            // background task.
                                                            readFirstPageData();
                                                        }
                                                    });
                                                    Intent it = new Intent(ContackTypeActivity.this,
                                                            AutoCommitService.class);
                                                    it.putExtra("type", 9);
                                                    ContackTypeActivity.this.startService(it);
                                                }
                                            });
                                            // The dialog closes as soon as the background task is
                                            // scheduled, before the save finishes.
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        // Any other failure is only logged, and the dialog stays
                                        // open.
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToastOnUiThread(R.string.error_network_disconnect);
                                }
                            }
                        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested on show, once the EditText is attached to a visible
                // window.
                InputViewUtil.showSoftInput(getContext(), nameEdit);
            }
        });
        dialog.show();
    }

    private void addContackType() {
        if (mContackType == CONTACK_TYPE_CUSTOMER) {
            // Checked again here so the dialog can't open without the add right for the current
            // kind.
            if (!UserRightManager.getInstance().canAdd("BUTYPE")) {
                showToast(getString(R.string.no_permisssion_add2, "客户类别"));
                return;
            }
        } else {
            if (!UserRightManager.getInstance().canAdd("SUPPLYTYPE")) {
                showToast(getString(R.string.no_permisssion_add2, "供应商类别"));
                return;
            }
        }
        showTypeEditDialog("新增类别", null, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from the local database, picking up changes made
        // while it was hidden.
        readFirstPageData();
    }

    @Override
    protected void onDestroy() {
        // The activity leaves the application's activity registry before the base class tears it
        // down.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
