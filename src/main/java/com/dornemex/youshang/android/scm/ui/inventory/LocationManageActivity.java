/*
 * Shows the current service's usable warehouse locations in a pull-to-refresh list and lets the
 * user add, edit or delete them through dialogs. Local rows are read from LocationDao on the
 * processing handler and sent to the UI thread as a MSG_REFRESH_LOCATION message, which
 * uiHandlerCallback copies into mLocationList for LocationListAdapter to draw. A pull refresh asks
 * LocationRemoteRequest to sync and then reads the database again the same way. Additions, edits
 * and deletions all go through upLoadToCloud, whose data callback reloads the local list. A long
 * press stores the row index in mCurrentClickPosition, which the action dialog reads when an item
 * is chosen.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.component.pullswipelistview.PullToRefreshSwipeMenuListView;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationRemoteRequest;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationManageActivity extends BaseListOrmLiteActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private final String TAG = LocationManageActivity.class.getSimpleName();

    /**
     * Message code the UI handler receives with a List<Location>, sent by both the local load and
     * the pull refresh; uiHandlerCallback matches on it.
     */
    private static final int MSG_REFRESH_LOCATION = 1;

    private PullToRefreshSwipeMenuListView mSlv;
    private LocationListAdapter mAdapter;
    /**
     * Backing list for the adapter; uiHandlerCallback refills it in place rather than reassigning
     * it, so the adapter keeps reading the same instance.
     */
    private List<Location> mLocationList;

    /**
     * Built once in initLongClickDialog and shown again on every long press.
     */
    private AlertDialog.Builder mListActionBuilder;
    /**
     * Index into mLocationList of the last long-pressed row; it stays -1 until a row is
     * long-pressed.
     */
    private int mCurrentClickPosition = -1;

    //数据库
    private LocationDao mLocationBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_manage);
        YSApplication.addActivity(this);
        setActionBarTitle("\u4ed3\u5e93\u7ba1\u7406");
        // The DAO must exist before initSwipeListView and loadLocalLocation run, since the list
        // callbacks and the background load both use it.
        mLocationBiz = new LocationDao(DatabaseHelper.getDatabaseHelper(getApplication()));
        mSlv = (PullToRefreshSwipeMenuListView) findViewById(R.id.slv_location_manage);
        initSwipeListView();
        loadLocalLocation();
    }

    private void initSwipeListView() {

        // The builder has to exist before the long-click listener below can show it.
        initLongClickDialog();

        mSlv.setPullRefreshEnable(true);
        // Paging is off, so onLoadMore only resets the list's loading state.
        mSlv.setPullLoadEnable(false);
        mSlv.setXListViewListener(this);

        // Shows the last location download time kept in preferences; onFinishload sets it again
        // after each load.
        mSlv.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(BizFactory.BizType.LOCATION));

        mSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mSlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Subtracting one turns the list view's row position into an index into
                // mLocationList, so row position 1 becomes index 0.
                mCurrentClickPosition = position - 1;
                mListActionBuilder.show();

                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });

        // The list must exist before the adapter is attached, because getCount reads it directly.
        mLocationList = new ArrayList<Location>();
        mAdapter = new LocationListAdapter(this, mSlv);
        mSlv.setAdapter(mAdapter);
    }

    private void initLongClickDialog() {
        mListActionBuilder = new AlertDialog.Builder(getContext());
        // Item 0 opens the edit dialog and item 1 starts deletion, both for the row stored in
        // mCurrentClickPosition.
        mListActionBuilder.setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        onEdit(mCurrentClickPosition);
                        break;
                    case 1:
                        onDelete(mCurrentClickPosition);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    private void loadLocalLocation() {
        // The DAO query runs on the processing handler, off the UI thread, and only the resulting
        // list is passed to the UI handler; a null result sends no message.
        getProcHandler().post(new Runnable() {

            @Override
            public void run() {
                List<Location> arrLocation = mLocationBiz.listUsable(YSApplication.getServiceId());
                if (arrLocation != null) {
                    Message msg = getUiHandler().obtainMessage();
                    msg.what = MSG_REFRESH_LOCATION;
                    msg.obj = arrLocation;
                    getUiHandler().sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_LOCATION:
                // Stops the refresh indicators and updates the shown refresh time whenever a list
                // message arrives, whichever path sent it.
                onFinishload();
                if (msg.obj != null && msg.obj instanceof List<?>) {
                    List<Location> arrLocation = (List<Location>) msg.obj;
                    // Any result, including an empty one, replaces the earlier entries in
                    // mLocationList.
                    if (arrLocation != null) {
                        mLocationList.clear();
                        mLocationList.addAll(arrLocation);
                    }
                }
                // Redraws the list even when the message carried no usable list.
                mAdapter.notifyDataSetChanged();
                break;
        }
        // Every message is passed on to the base class after handling.
        return super.uiHandlerCallback(msg);
    }

    //编辑
    private void onEdit(int mCurrentClickPosition) {
        // Without update permission only a toast is shown and no dialog opens.
        if(!UserRightManager.getInstance().canUpdate("INVLOCTION")){
            showToast(getString(R.string.no_permisssion_update2, "仓库"));
        }else{
            // The row's own Location object is passed on, so addOrUpdate changes that instance
            // inside mLocationList directly.
            Location location = mLocationList.get(mCurrentClickPosition);
            addOrUpdate(location);
        }
    }

    //删除
    private void onDelete(int mCurrentClickPosition) {
        if(!UserRightManager.getInstance().canDelete("INVLOCTION")){
            showToast(getString(R.string.no_permisssion_delete2, "仓库"));
        }else{
            final Location location = mLocationList.get(mCurrentClickPosition);
            try{
                // If deleteDependents returns true, deletion stops with a toast and nothing is
                // uploaded; a YSException is logged, reported and also stops it.
                if(mLocationBiz.deleteDependents(location)){
                    showToastOnUiThread("已被使用过，不能删除哦");
                    return;
                }
            }catch (YSException e) {
                Logger.error(TAG, e.getMessage(), e.getCause());
                ErrorReporter.reportError(e.getCause());
                showToastOnUiThread("仓库检查错误");
                return;
            }

            // State 2 together with operation 5 marks a deletion upload; the shown list changes
            // only when the upload's data callback reloads it from the database.
            location.setState(2);
            upLoadToCloud(location, 5);
        }
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The add button appears only in the pro version; its item id 102 is matched in
        // onOptionsItemSelected.
        if (YSApplication.isProVersion()) {
            MenuItem ddItem = menu.add(100, 102, 0, R.string.add).setIcon(R.drawable.selector_actionbar_add_btn);
            MenuItemCompat.setShowAsAction(ddItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 102:
                // Adding needs checkFdbIsNotExpired to pass and then the add permission; passing
                // null tells addOrUpdate to build a new location.
                if (checkFdbIsNotExpired()) {
                    if(!UserRightManager.getInstance().canAdd("INVLOCTION")){
                        showToast(getString(R.string.no_permisssion_add2, "仓库"));
                    }else{
                        addOrUpdate(null);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //新增 & 修改仓库
    private void addOrUpdate(final Location location){
        // The inflated view is the dialog body; both EditTexts are captured by the positive-button
        // handler below.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_content_set_location_add, null);
        final EditText codeEdit = (EditText) view.findViewById(R.id.tv_code);
        final EditText nameEdit = (EditText) view.findViewById(R.id.tv_name);

        // A null location means a new entry; otherwise both fields start with the location's
        // current number and name.
        final boolean isAdd = (location == null);

        String title = "新增仓库";
        if(!isAdd){
            title = "修改仓库";
            codeEdit.setText(location.getNumber());
            nameEdit.setText(location.getLocationname());
        }

        Dialog dialog = new CustomDialog.Builder(LocationManageActivity.this)
                .setTitle(title)
                .setCustomView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeEdit.getText().toString();
                        String name = nameEdit.getText().toString();
                        // Both fields must be non-empty; if either is empty a toast is shown and
                        // this handler does not call dismiss.
                        if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)){
                            Location newLocation = new Location();
                            if (isAdd) {//新增仓库
                                // A code or name that already exists for this service returns
                                // early with a toast, without dismissing the dialog.
                                boolean existCode = mLocationBiz.existsByNumber(YSApplication.getServiceId(), code);
                                if (existCode) {
                                    showToastOnUiThread("该仓库编号已经存在了 ");
                                    return;
                                }

                                boolean existName = mLocationBiz.existsByLocationName(YSApplication.getServiceId(), name);
                                if (existName) {
                                    showToastOnUiThread("该仓库名称已经存在了 ");
                                    return;
                                }

                                newLocation.setFdbId(YSApplication.getServiceId());
                                // The id comes from the current time in milliseconds, and the
                                // tempid starts as that id in text form; state 0 with operation 2
                                // marks an addition.
                                newLocation.setId(System.currentTimeMillis());
                                newLocation.setTempid(newLocation.getId() + "");
                                newLocation.setDataType(0);
                                newLocation.setState(0);
                                newLocation.setNumber(code);
                                newLocation.setLocationname(name);

                                upLoadToCloud(newLocation, 2);
                            } else {//修改仓库
                                // An existing value counts as a clash only when it differs from
                                // the location's own: editing a location numbered A1 and keeping
                                // A1 passes even though existsByNumber returns true.
                                boolean existCode = mLocationBiz.existsByNumber(YSApplication.getServiceId(), code);
                                if (existCode && !location.getNumber().equals(code)) {
                                    showToastOnUiThread("该仓库编号已经存在了 ");
                                    return;
                                }

                                boolean existName = mLocationBiz.existsByLocationName(YSApplication.getServiceId(), name);
                                if (existName && !location.getLocationname().equals(name)) {
                                    showToastOnUiThread("该仓库名称已经存在了 ");
                                    return;
                                }

                                // These setters change the object held in mLocationList before the
                                // upload result is known; state 1 with operation 0 marks an edit.
                                location.setState(1);
                                location.setNumber(code);
                                location.setLocationname(name);

                                upLoadToCloud(location, 0);
                            }

                            dialog.dismiss();
                        }else {
                            showToastOnUiThread("请填写仓库编号和名称");
                        }

                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The keyboard opens on the code field when the dialog appears and closes on every
        // dismissal, by button or otherwise.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                KeyboardUtils.showSoftInput2(getContext(), codeEdit);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(LocationManageActivity.this);
            }
        });

        dialog.show();
    }

    /**
     * Resets the refresh and load-more indicators and shows the last download time again; it runs
     * for each list message, after a remote sync finishes, and from onLoadMore.
     */
    private void onFinishload() {
        mSlv.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(BizFactory.BizType.LOCATION));
        mSlv.stopRefresh();
        mSlv.stopLoadMore();
    }

    /**
     * Sends a location sync through the remote layer; if no remote is registered for LOCATION,
     * nothing is sent and onFinishload is not called.
     */
    private void pullToReflash() {
        LocationRemoteRequest remote = (LocationRemoteRequest) BizFactory.getRemote(BizFactory.BizType.LOCATION);
        if (remote != null) {
            remote.sendRequest(mLocationBiz, new AbstractResponseCallback() {
                @Override
                public void onFinish() {
                    onFinishload();
                }

                @Override
                public void onFailure(Request request, Exception e) {
                }

                @Override
                public boolean onAsyncResponse(RemoteResponse response) {
                    // After the response is handled, the usable locations are read again from the
                    // database and posted as MSG_REFRESH_LOCATION, the same way loadLocalLocation
                    // does it.
                    List<Location> arrLocation = mLocationBiz.listUsable(YSApplication.getServiceId());
                    if (arrLocation != null) {
                        Message msg = getUiHandler().obtainMessage();
                        msg.what = MSG_REFRESH_LOCATION;
                        msg.obj = arrLocation;
                        getUiHandler().sendMessage(msg);
                    }
                    return super.onAsyncResponse(response);
                }
            });
        }
    }

    /**
     * 上传到云
     *
     * @param location
     * @param operation 0: edit, 2: add, 5: delete
     */
    private void upLoadToCloud(final Location location, final int operation) {
        // A null location sends nothing; otherwise the tempid is set to "0" before the request.
        if (location != null) {
            location.setTempid("0");
            LocationRemoteRequest remote = (LocationRemoteRequest) BizFactory.getRemote(BizFactory.BizType.LOCATION);
            if (remote != null) {
                // onStart shows an uploading dialog that cannot be cancelled and onComplete closes
                // it; onData reloads the local list and onSuccess shows the outcome toast.
                remote.commitLocation(location, mLocationBiz, new RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        RemoteResponse returnResponse = (RemoteResponse) data;
                        showUploadResult(returnResponse);
                    }

                    @Override
                    public void onData(Object data) {
                        RemoteResponse returnResponse = (RemoteResponse) data;
                        reloadLocalLocations(returnResponse);
                    }

                    @Override
                    public void onComplete() {
                        closeSingleDialog();
                    }

                    @Override
                    public void onStart() {
                        showNotCancelableDialog(getString(R.string.uploading_now));
                    }

                    @Override
                    public void onRequestError(Request arg0, Exception arg1) {
                        // The failure toast is picked by the operation code given to
                        // upLoadToCloud.
                        switch (operation) {
                            case 0:
                                showToastOnUiThread("修改仓库失败");
                                break;
                            case 2:
                                showToastOnUiThread("新增仓库失败");
                                break;
                            case 5:
                                showToastOnUiThread("删除仓库失败");
                                break;
                        }
                    }

                    // A non-empty fail list means the server rejected the change, and the reason
                    // from its first entry is shown. Otherwise the success text for the operation
                    // is shown; for example, operation 5 with an empty fail list gives the
                    // deletion-success text.
                    public void showUploadResult(RemoteResponse returnResponse){
                        String resultStr = null;
                        JSONArray jsonArray = returnResponse.getDataFailList();
                        boolean flag = true;
                        if(jsonArray != null && jsonArray.length() > 0){
                            flag = false;
                            try {
                                resultStr = jsonArray.getJSONObject(0).optString("reason");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        switch (operation) {
                            case 0:
                                if(flag) resultStr = "修改仓库成功";
                                break;
                            case 2:
                                if(flag) resultStr = "新增仓库成功";
                                break;
                            case 5:
                                if(flag) resultStr = "删除仓库成功";
                                break;
                        }

                        showToastOnUiThread(resultStr);
                    }

                    // The response is not read here; the list is rebuilt from the database through
                    // loadLocalLocation.
                    public void reloadLocalLocations(RemoteResponse returnResponse) {
                        loadLocalLocation();
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        pullToReflash();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in initSwipeListView, so this only resets the indicators.
        onFinishload();
    }

    /**
     * Reads the activity's mLocationList directly, so calling notifyDataSetChanged after that list
     * changes is enough to redraw the rows.
     */
    class LocationListAdapter extends BaseAdapter {
        private Context context;
        private PullToRefreshSwipeMenuListView listView;

        public LocationListAdapter(Context context, PullToRefreshSwipeMenuListView listView) {
            this.context = context;
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return mLocationList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLocationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the Location ids.
            return mLocationList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its child views are looked up once, and
            // later uses take the holder back from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.location_manage_list_item, parent, false);
                holder = new ViewHolder();

                holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.ll_location_manage_list_item_front);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_location_manage_list_item_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_location_manage_list_item_number);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row except the last gets a 1-pixel bottom margin as a divider; with 3
            // locations, rows 0 and 1 get it and row 2 does not. Both branches reset the margin
            // because a recycled view can move between last and non-last positions, and the cast
            // needs the front layout's parent to be a FrameLayout.
            if(position == mLocationList.size() - 1){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                holder.frontLayout.setLayoutParams(params);
            }else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 1);
                holder.frontLayout.setLayoutParams(params);
            }

            Location location = mLocationList.get(position);

            holder.numberView.setText(location.getNumber());
            holder.nameView.setText(location.getLocationname());

            return convertView;
        }

    }

    /**
     * Holds one row's child views so getView does not look them up again.
     */
    public class ViewHolder {

        public LinearLayout frontLayout;
        public TextView nameView;
        public TextView numberView;

    }
}
