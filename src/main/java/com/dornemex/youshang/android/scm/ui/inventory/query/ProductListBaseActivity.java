/*
 * Abstract product inventory list screen: it asks a remote service for pages of inventory items
 * for the chosen location and category, turns them into sortable rows, and shows them in a
 * pull-to-refresh list with a letter side bar. onCreate runs initData, initView, setDefaultValues
 * and bindEvents in that order, then starts a refresh after 500 ms. Typed search text, scanner
 * values, a location choice and filter results all lead to loadData, which builds the query from
 * preferences and the bill type. Its response handler replaces or extends the shared datas list
 * and sets mCanLoadMore. Subclasses supply the layout and the row-click action, and may override
 * loadSuccess.
 */
package com.dornemex.youshang.android.scm.ui.inventory.query;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.inventory.InventoryRemoteService;
import com.dornemex.youshang.android.scm.business.inventory.LastLocationPrefs;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.scanner.ExtendScanner;
import com.dornemex.youshang.android.scm.common.scanner.ScannerRegistry;
import com.dornemex.youshang.android.scm.common.util.SortModelConverter;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.LocationAdapter;
import com.dornemex.youshang.android.scm.ui.widget.GuideDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.dornemex.youshang.android.scm.ui.widget.TitlePopup;
import com.dornemex.youshang.view.sortview.SideBar;
import com.dornemex.youshang.view.sortview.SortModel;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ProductListBaseActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener {

    /**
     * loadData sends this as the location id when no location is selected, and as the category id
     * when no category is set.
     */
    public static final long DEFAULT_SELECT_ALL_LOCATION_ID = -1;
    /**
     * Rows asked for per request. It is also used to work out the next page number from the row
     * count and to spot the last page.
     */
    private static final int DEFAULT_LOAD_PAGE_SIZE = 25;
    private ExtendScanner.ScanListener mScannerCallback;
    private String TAG = this.getClass().getSimpleName();
    protected ImageView imgScan;
    /**
     * Its getLocationid is sent as the location filter. It is null until setDefaultValues picks
     * one, and stays null if no usable locations exist.
     */
    protected Location currentLocation;
    /**
     * Request code for which onActivityResult rereads the ordering preference and the KEY_CATEGORY
     * extra.
     */
    protected final int REQUEST_FILTER = 101;
    protected RelativeLayout rl_location_select;
    private PullToRefreshListView listView;
    private SearchTextWatcher searchTextWatcher;
    private ImageView imgClearSearch;
    private InventoryRemoteService productRBiz;
    private InventoryProductAdapter productListAdapter;
    private TitlePopup mTitlePopup;
    /**
     * Rows the list shows. The adapter was built over this same list instance, so clearing or
     * appending and then notifying the adapter updates the view.
     */
    private List<SortModel> datas;
    /**
     * Usable locations, loaded once in setDefaultValues. Positions here match positions in the
     * title popup and in the dialog adapter, which is how both selection handlers look up a
     * location.
     */
    private List<Location> locationList;
    private TextView tv_select_location;
    private LocationAdapter locationSelectAdapter;
    private Assist assist;
    private EditText etSearch;
    /**
     * 1-based page number of the latest request, recomputed on every loadData call.
     */
    private int page = 1;
    private LoadingDialog waitingDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Used only to delay search checks by 500 ms. Its tasks post their work back to the UI thread.
     */
    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(2);
    //底部英文字母锚点
    private TextView txtSortDialog;
    private SideBar sideBar;
    private LocationDao mLocationBiz;
    protected String billType = "INVENTORY_QUERY";
    /**
     * True between onStop and onResume, so scanned values are ignored while the screen is not
     * visible.
     */
    private boolean isStoped = false;
    private boolean mCanLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id that initView looks up, because each result is
        // cast and used directly.
        setContentView(getContentLayoutResId());
        // initData must run first: setDefaultValues needs sharedPreferences and mLocationBiz, and
        // bindEvents needs mTitlePopup and searchTextWatcher.
        initData();
        initView();
        setDefaultValues();
        bindEvents();

        // The delay lets setDefaultValues finish choosing currentLocation and attaching the
        // adapter before the refresh header appears and the refresh listener loads the first page.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
            }
        }, 500);
    }

    protected void initData() {
        productRBiz = new InventoryRemoteService();
        mLocationBiz = new LocationDao(getHelper());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTitlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitlePopup.setFocusable(true);
        locationList = new ArrayList<Location>();
        datas = new ArrayList<SortModel>();
        // getStringExtra gives null when the extra is absent, so the check below falls back to the
        // inventory-query type.
        billType = getIntent().getStringExtra("BILL_TYPE");
        if (billType == null || TextUtils.isEmpty(billType)) {
            billType = "INVENTORY_QUERY";
        }
        // The adapter receives billType, so the type must be resolved before this line.
        productListAdapter = new InventoryProductAdapter(this, billType, datas);
        locationSelectAdapter = new LocationAdapter(locationList);
        waitingDialog = new LoadingDialog(this);
        searchTextWatcher = new SearchTextWatcher();
    }

    protected abstract int getContentLayoutResId();

    @Override
    protected void initView() {
        super.initView();
        rl_location_select = (RelativeLayout) findView(R.id.rl_location_select);
        tv_select_location = (TextView) findView(R.id.tv_select_location);
        listView = (PullToRefreshListView) findView(R.id.list_view);
        imgScan = (ImageView) findView(R.id.iv_scan);
        imgScan.setVisibility(View.VISIBLE);
        imgClearSearch = (ImageView) findView(R.id.iv_clear);
        etSearch = (EditText) findView(R.id.et_search_box);
        sideBar = (SideBar) findView(R.id.sidebar);
        txtSortDialog = (TextView) findView(R.id.txt_sort_dialog);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        imgClearSearch.setOnClickListener(this);
        rl_location_select.setOnClickListener(this);
        etSearch.addTextChangedListener(searchTextWatcher);
        // 下拉刷新加载listview
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the start reloads from page 1. Later pages come from the
                // last-item listener instead.
                if (refreshView.getCurrentMode().compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                    //刷新的代码
                    loadData(true);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Cleared before the request so repeated last-item callbacks don't fire duplicate
                // page loads. A parsed response or a failed request sets it again.
                if (mCanLoadMore) {
                    mCanLoadMore = false;
                    loadData(false);
                }
            }
        });
        // 设置列表查看详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list places a header row in front of the data, so list
                // position 1 maps to datas index 0.
                onProductItemClick(position - 1);
            }
        });
        // 绑定popmenu选择事件
        mTitlePopup.setOnItemSelectListener(new TitlePopup.OnTitleSelectListener() {
            @Override
            public void onItemSelected(TitlePopup.TitleItem item, int position) {
                // The reference check means picking the location that is already current does
                // nothing. Otherwise the choice is saved per bill type and the list reloads from
                // page 1.
                if (locationList != null) {
                    if (currentLocation != locationList.get(position)) {
                        currentLocation = locationList.get(position);
                        LastLocationPrefs.saveLastLocation(currentLocation, billType);
                        loadData(true);
                        tv_select_location.setText(currentLocation.getLocationname());
                        showToast(getString(R.string.current_select) + currentLocation.getLocationname());
                    }
                }
            }
        });
        /**
         * 右侧字母滚动
         */
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = 0;
                // A result of -1 is treated as no matching section, and the list is left where it
                // is. Otherwise 1 is added to skip the header row.
                position = productListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + 1);
                }
            }
        });
        sideBar.setTextView(txtSortDialog);

        // Held in a field of this screen and registered here. It is unregistered in onDestroy.
        mScannerCallback = new ExtendScanner.ScanListener() {
            @Override
            public void onScanIntent(Intent intent) {
                super.onScanIntent(intent);
            }

            @Override
            public void onScanValue(String value) {
                super.onScanValue(value);
                if (!isStoped) {
                    setSearchKey(value);
                }
            }
        };
        ScannerRegistry.register(mScannerCallback);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // 显示排序
        int order_type = sharedPreferences.getInt("pref_product_order_type", 0);
        if (order_type == 1) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }

        // 获取仓库列表，默认选中上次选择的仓库，否则取第一个
        List<Location> list = mLocationBiz.listUsable(YSApplication.getServiceId());
        if (locationList != null) {
            locationList.addAll(list);
        }
        locationSelectAdapter.notifyDataSetChanged();
        if (locationList != null && locationList.size() > 0) {
            // Picks the location whose id equals the one stored for this bill type. If none
            // matches, the first location is used and saved, so the next visit with the same type
            // starts from it.
            Long lastLocationId = LastLocationPrefs.loadLastLocation(billType);
            for (int i = 0; i < locationList.size(); i++) {
                if (lastLocationId.equals(locationList.get(i).getId())) {
                    currentLocation = locationList.get(i);
                    break;
                }
            }
            if (currentLocation == null) {
                currentLocation = locationList.get(0);
                LastLocationPrefs.saveLastLocation(currentLocation, billType);
            }

            tv_select_location.setText(currentLocation.getLocationname());
            Animation startAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_from_bottom);
            rl_location_select.startAnimation(startAnim);
            // Items are added in list order so that a popup position indexes locationList
            // directly.
            for (int j = 0; j < locationList.size(); j++) {
                mTitlePopup.addItem(mTitlePopup.new TitleItem(locationList.get(j).getLocationname()));
            }
        }
        // The adapter is attached only after locations are set up. It is backed by datas, which
        // stays empty until the first response arrives.
        listView.setAdapter(productListAdapter);

        // 显示新手引导
        if (sharedPreferences.getBoolean("show_tips_view_product", true)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("show_tips_view_product", false);
            editor.commit();
            List<Integer> tipsList = new ArrayList<Integer>();
            tipsList.add(R.layout.view_tips_product);
            new GuideDialog(this, tipsList).show();
        }

    }

    /**
     * 搜索关键字改变事件
     */
    private void onSearchkeyChange() {
        // The trimmed key is captured now and compared again after 500 ms.
        String key = etSearch.getText().toString().trim();
        Runnable searchRunnable = new SearchRunnable(key);
        // Each change schedules its own task. If "a" then "ab" are typed within 500 ms, the task
        // for "a" finds "ab" in the box and does nothing, and only the "ab" task reloads.
        scheduledExecutor.schedule(searchRunnable, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses the standard loading message. The back key or a touch outside the dialog dismisses it.
     */
    public void showLoading() {
        if (waitingDialog != null) {
            waitingDialog.setMessage(getString(R.string.tip_loading));
            waitingDialog.setCanceledOnTouchOutside(true);
            waitingDialog.setCancelable(true);
            waitingDialog.show();
        }
    }

    /**
     * canCancel controls both back-key cancelling and dismissal on an outside touch.
     */
    public void showLoading(String msg, boolean canCancel) {
        if (waitingDialog != null) {
            waitingDialog.setMessage(msg);
            waitingDialog.setCancelable(canCancel);
            waitingDialog.setCanceledOnTouchOutside(canCancel);
            waitingDialog.show();
        }
    }

    /**
     * Hides the dialog only if it is showing. After onDestroy the field is null, so the call does
     * nothing.
     */
    public void hideLoading() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.hide();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // With the dialog nulled, later showLoading and hideLoading calls do nothing.
        // Unregistering pairs with the register call in bindEvents.
        waitingDialog = null;
        ScannerRegistry.unregister(mScannerCallback);
        super.onDestroy();
    }

    /**
     * Receives a position already shifted past the header row, so it can index datas directly.
     */
    protected abstract void onProductItemClick(int position);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_location_select:
            if (locationList != null) {
                // Lists locations in a dialog. Choosing the current location again does nothing,
                // just as in the popup handler.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setAdapter(locationSelectAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (locationList != null) {
                            if (currentLocation != locationList.get(which)) {
                                currentLocation = locationList.get(which);
                                LastLocationPrefs.saveLastLocation(currentLocation, billType);
                                loadData(true);
                                tv_select_location.setText(currentLocation.getLocationname());
                                showToast(getString(R.string.current_select) + currentLocation.getLocationname());
                            }
                        }
                    }
                });

                dialog.show();
            }
            break;
        case R.id.iv_clear:
            // Clearing the box fires SearchTextWatcher, which hides this icon and schedules a
            // reload with an empty key.
            etSearch.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    public static final int REQUEST_TOSCAN = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled filter or scan leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FILTER) {
                // The filter screen may have changed the ordering preference, so the side bar
                // visibility is worked out again.
                int order_type = sharedPreferences.getInt("pref_product_order_type", 0);
                if (order_type == 1) {
                    sideBar.setVisibility(View.VISIBLE);
                } else {
                    sideBar.setVisibility(View.GONE);
                }
                if (data != null) {
                    // The returned category replaces the previous one. With no result data, the
                    // old category stays and no reload happens.
                    assist = (Assist) data.getSerializableExtra("KEY_CATEGORY");
                    loadData(true);
                }
            }
            if (requestCode == REQUEST_TOSCAN) {
                // The scanned code goes to loadData as barCode, which also empties the search box.
                loadData(true, data.getStringExtra("RESULT"));
            }

        }
    }

    @Override
    public void onResume() {
        isStoped = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        isStoped = true;
        super.onStop();
    }

    public List<Location> getLocationList() {
        return locationList;
    }

    /**
     * setText fires SearchTextWatcher, so a scanned value reloads after the same 500 ms wait as
     * typed text.
     */
    public void setSearchKey(String text) {
        etSearch.setText(text);
    }

    /**
     * 搜索监听
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including setText calls made by code, so each change schedules
            // a delayed check.
            onSearchkeyChange();

            if (s.length() == 0) {
                imgClearSearch.setVisibility(View.GONE);
            } else {
                imgClearSearch.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fires on the scheduler thread and hands the check to the main thread, which reloads only if
     * the box still holds the key it was created with.
     */
    private class SearchRunnable implements Runnable {
        String searchKey;

        public SearchRunnable(String searchKey) {
            this.searchKey = searchKey;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String currentKey = etSearch.getText().toString().trim();
                    // The comparison ignores case, so a task created for "ABC" still reloads if
                    // the box now holds "abc".
                    if (currentKey.equalsIgnoreCase(searchKey)) {
                        loadData(true);
                    }
                }
            });
        }

    }

    /**
     * An empty barcode keeps the current search text as the keyword.
     */
    protected void loadData(boolean bRefresh) {
        this.loadData(bRefresh, "");
    }

    protected void loadData(final boolean bRefresh, String barCode) {
        // Without query rights for inventory, only a toast is shown and no request is made.
        if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
            showToast(getString(R.string.no_permisssion_query2, getString(R.string.main_bottom_goods_text)));
            return;
        }
        // With no location or category chosen, both ids go out as -1.
        long organId = currentLocation == null ? DEFAULT_SELECT_ALL_LOCATION_ID : currentLocation.getLocationid();
        long category = assist == null ? DEFAULT_SELECT_ALL_LOCATION_ID : assist.getFid();
        if (bRefresh) {
            page = 1;
        } else {
            // The next page is worked out from the row count. With 50 rows loaded, page = 50 / 25
            // + 1 = 3.
            page = (datas.size() / DEFAULT_LOAD_PAGE_SIZE) + 1;
        }
        // Both flags come from preferences, defaulting to 0. Other bill types force SKU on and
        // multi-unit off. The service type and the SKU setting can then only switch flags off. A
        // non-query bill type with SKU not required ends with both set to 0.
        int isMultiFormat = sharedPreferences.getInt("pref_product_show_multi_unit", 0);
        int isShowSKU = sharedPreferences.getInt("pref_product_show_sku", 0);
        if (!billType.equals("INVENTORY_QUERY")) {
            isShowSKU = 1;
            isMultiFormat = 0;
        }
        if (!ServiceHelper.isTypeTwoService()) {
            isMultiFormat = 0;
        }
        if (!BusinessConfig.getInstance().isSkuRequired()) {
            isShowSKU = 0;
        }
        // The watcher is detached while the box is cleared, so clearing does not schedule a second
        // reload. The query then goes out with an empty keyword plus the barcode.
        if (!TextUtils.isEmpty(barCode)) {
            etSearch.removeTextChangedListener(searchTextWatcher);
            etSearch.setText("");
            etSearch.addTextChangedListener(searchTextWatcher);
        }
        // Show-zero defaults to 1 while the other preference flags default to 0. The handler below
        // runs once the request completes.
        productRBiz.queryInventoryList(page, DEFAULT_LOAD_PAGE_SIZE, etSearch.getText().toString().trim(), organId,
                category, isShowSKU, sharedPreferences.getInt("pref_product_show_zero", 1), isMultiFormat,
                sharedPreferences.getInt("pref_product_order_type", 0), barCode, new ResultResponseHandler() {

                    @Override
                    public void onSuccess(Object responseBody) {
                        handleResponse((RemoteResponse) responseBody);
                    }

                    @Override
                    public void onFailure(Request request, Exception exception) {
                        showToast(R.string.error_query);
                        // As after a parsed response: a refresh ends, and a failed page can be
                        // asked for again.
                        if (bRefresh) {
                            listView.onRefreshComplete();
                        } else {
                            mCanLoadMore = true;
                        }
                    }

                    public void handleResponse(RemoteResponse remoteResponse) {
                        try {
                            // A response with no data object, or one whose text is empty, is
                            // ignored: rows, mCanLoadMore and the refresh header are left
                            // unchanged.
                            if (remoteResponse != null && remoteResponse.getRequiredDataObject() != null) {
                                if (!TextUtils.isEmpty(remoteResponse.getRequiredDataObject().toString())) {
                                    List<ProductItem> list = (List<ProductItem>) productRBiz.fromJson(remoteResponse
                                            .getRequiredDataObject().optString("list"),
                                            new TypeToken<List<ProductItem>>() {
                                            }.getType());
                                    // A page shorter than the page size marks the end. Example: 25
                                    // rows allows another load, while 12 rows stops them. A null
                                    // list also allows another load.
                                    if (list != null && list.size() < DEFAULT_LOAD_PAGE_SIZE) {
                                        // 不能下拉
                                        mCanLoadMore = false;
                                    } else {
                                        // 能继续下拉
                                        mCanLoadMore = true;
                                    }
                                    // Rows are cleared only after parsing succeeds, so if parsing
                                    // throws, the old rows stay on screen.
                                    if (bRefresh) {
                                        datas.clear();
                                    }
                                    if (list != null && list.size() > 0) {
                                        // 数据添加
                                        datas.addAll(SortModelConverter.toProductSortModels(list));
                                    }
                                    productListAdapter.notifyDataSetChanged();

                                    // Only a refresh has a pull header to close. Page loads have
                                    // no indicator.
                                    if (bRefresh) {
                                        listView.onRefreshComplete();
                                    }
                                    loadSuccess();
                                }
                            }
                        } catch (YSException e) {
                            // Parse errors are passed to onFailure, so the user sees the error
                            // toast and a refresh or page load can run again.
                            e.printStackTrace();
                            onFailure(null, e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Empty hook called after each parsed response has updated the rows. Subclasses may override
     * it.
     */
    protected void loadSuccess() {

    }

    /**
     * Returns the live list behind the adapter. Changes made through it appear after nofityDatas
     * is called.
     */
    public List<SortModel> getDatas() {
        return datas;
    }

    public void nofityDatas() {
        productListAdapter.notifyDataSetChanged();
    }
}
