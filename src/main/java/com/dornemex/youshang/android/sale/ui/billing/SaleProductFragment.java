/*
 * Shows inventory products in a paged grid so items can be picked for a sale, running queries on
 * the fragment's background handler and applying results on its UI handler. Keyword edits,
 * category changes and scrolling to the bottom all post EVENT_PROC_QUERY_PRODUCT, with the start
 * index in arg1. queryProduct either posts a page to refreshData or, in barcode mode, posts one
 * matched product or a not-found dialog. A swipe refresh downloads base data remotely, and its
 * completion clears the refreshing state. Picks, category resets and refresh completion are
 * reported through ProductSelectListener.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.billing.QueryInfo;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.billing.adapter.ProductAdapter;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * 销售单选择商品页面控制类
 */
public class SaleProductFragment extends BaseFragment {

    private static final String TAG = SaleProductFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private SwipeRefreshLayout layoutRefresh;

    /**
     * Page size for every query. A page with fewer rows than this, or a null page, sets mLoadEnd,
     * which stops scroll paging.
     */
    private static final int DEFAULT_LAOD_NUM = 40;

    //查询
    private static final int EVENT_PROC_QUERY_PRODUCT = 0x66;
    //刷新列表
    private static final int EVENT_UI_REFRESH_PRODUCT = 0x67;
    //添加单个产品
    private static final int EVENT_UI_ADD_SCAN_PRODUCT = 0x68;
    //无产品
    private static final int EVENT_UI_FIND_NO_PRODUCT = 0x69;
    //同步产品
    private static final int EVENT_PROC_SYNC_PRODUCT = 0x6a;
    //刷新结束
    private static final int EVENT_UI_REFRESH_END = 0x6b;

    private ProductAdapter mProductAdapter;

    /**
     * Null means all categories. A keyword change clears it, and a page that arrives while it is
     * null triggers onResetCategoryAll.
     */
    private List<String> mCategoryList;

    /**
     * Outlives each message. Paging and category messages carry no QueryInfo, so they reuse the
     * last keyword. Barcode mode clears it after each lookup.
     */
    private String mKeyword;

    /**
     * Accumulated rows for the grid, in adapter order. Click positions index into it, and its size
     * is the start index of the next page.
     */
    private List<Inventory> mInventoryList;

    private InventoryBusiness mInventoryBiz;

    private InvSkuService mInvSkuBiz;

    private ProductSelectListener mOnProductSelectListner;

    private AlertDialog mNoProductDialog;

    /**
     * Read from the SALE_PRODUCT_AUTO_LOAD argument in initData, then used in onActivityCreated to
     * run a first query.
     */
    private boolean isAutoLoad = false;

    /**
     * Written by queryProduct on the background handler and read by the scroll listener on the UI
     * thread, hence volatile.
     */
    private volatile boolean mLoadEnd = false;

    /**
     * True while a swipe refresh is in progress. It blocks scroll paging and a second refresh
     * until EVENT_UI_REFRESH_END clears it.
     */
    private boolean mLoading = false;
    /**
     * Time of the last page request from scrolling, used to space such requests at least 500 ms
     * apart.
     */
    private long mLastScrollBottomTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data services are fetched here, before any view exists, because later handler
        // messages use them.
        mInventoryBiz = (InventoryBusiness) BizFactory
                .getDao(BizType.INVENTORY);
        mInvSkuBiz = (InvSkuService) BizFactory.getDao(BizType.INVSKU);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_product, container, false);
        // initData must run before onActivityCreated reads isAutoLoad, and initView must run
        // before bindEvents touches layoutRefresh.
        initData();
        initView(view);
        bindEvents();
        return view;
    }

    private void initData() {
        if (getArguments() != null) {
            isAutoLoad = getArguments().getBoolean("SALE_PRODUCT_AUTO_LOAD", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAutoLoad) {
            // A null category list queries all categories from index 0, using whatever keyword is
            // already stored.
            onCategoryChange(null);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Phones get a 5-dimen padding on all sides; tablets keep the layout's own padding.
        if (!OrientationManager.getInstance().isTablet()) {
            view.findViewById(R.id.layout_product_fragment).setPadding(
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_5),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_5),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_5),
                    mContext.getResources().getDimensionPixelSize(R.dimen.dimen_5)
            );
        }

        recyclerView = (RecyclerView) findView(view, R.id.recyclerProduct);
        layoutRefresh = (SwipeRefreshLayout) findView(view, R.id.layout_refresh);

        mProductAdapter = new ProductAdapter(getActivity());
        recyclerView.setAdapter(mProductAdapter);
        // The grid has 4 columns on tablets and 2 on phones.
        if (OrientationManager.getInstance().isTablet()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 快速滑动、安全检测，滑动到底部
                if (System.currentTimeMillis() - mLastScrollBottomTime >= 500) {
                    if (!mLoadEnd && !mLoading) {
                        if (isSlideToBottom(recyclerView)) {
                            mLastScrollBottomTime = System.currentTimeMillis();
                            // The next page starts after the rows already held. With 80 rows
                            // loaded, arg1 is 80 and rows from 80 up to 120 are requested.
                            int queryNum = null == mInventoryList ? 0 : mInventoryList.size();
                            getProcHandler().sendMessage(
                                    getProcHandler().obtainMessage(EVENT_PROC_QUERY_PRODUCT, queryNum, 0));
                        }
                    }
                }
            }
        });
        mProductAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder viewHolder) {
                if (null != viewHolder) {
                    int iPos = recyclerView.getChildAdapterPosition(viewHolder.itemView);
                    // The bound check skips clicks whose position is past the end of the list.
                    if (null != mOnProductSelectListner && mInventoryList.size() > iPos) {
                        mOnProductSelectListner.onProductSelect(mInventoryList.get(iPos));
                    }
                }
            }
        });
    }

    /**
     * This counts as the bottom when visible height plus scroll offset reaches the full content
     * height. For example, an extent of 800 plus an offset of 1200 meets a range of 2000.
     */
    private boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView != null
                && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only one sync runs at a time. If one is already running, the new refresh is
                // cancelled by hiding its spinner at once.
                if (!mLoading) {
                    mLoading = true;
                    getProcHandler().sendEmptyMessage(EVENT_PROC_SYNC_PRODUCT);
                } else {
                    layoutRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Debounces typing. Pending queries are removed and a new one is posted 200 ms later, so only
     * the last change within that window runs. The category filter is cleared, so keyword searches
     * cover all categories.
     */
    public void onKeywordChange(String newText, boolean hasEnterClick, boolean isBarcode) {
        QueryInfo keyPack = new QueryInfo(newText,
                hasEnterClick, isBarcode);
        Logger.log(
                TAG,
                "send message, keyword = " + newText + ", hasEnter = "
                        + hasEnterClick + ", isBarCode = " + isBarcode);
        mCategoryList = null;
        getProcHandler().removeMessages(
                EVENT_PROC_QUERY_PRODUCT);
        getProcHandler().sendMessageDelayed(
                getProcHandler().obtainMessage(
                        EVENT_PROC_QUERY_PRODUCT, 0, 0, keyPack), 200);
    }

    /**
     * Restarts the query at index 0 with the new categories after the same 200 ms debounce. The
     * message has no QueryInfo, so the current keyword stays in effect.
     */
    public void onCategoryChange(List<String> assistList) {
        Logger.log(TAG, "开始调用onAssistChange");
        mCategoryList = assistList;
        getProcHandler().removeMessages(
                EVENT_PROC_QUERY_PRODUCT);
        getProcHandler().sendMessageDelayed(
                getProcHandler()
                        .obtainMessage(EVENT_PROC_QUERY_PRODUCT, 0, 0), 200);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            // Both cases run on the background handler, so the queries and the remote call block
            // that handler instead of the UI thread.
            case EVENT_PROC_QUERY_PRODUCT:
                queryProduct(msg);
                break;
            case EVENT_PROC_SYNC_PRODUCT:
                syncInventory();
                break;

            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            // arg1 carries the start index, which decides whether the page replaces the list or is
            // appended to it.
            case EVENT_UI_REFRESH_PRODUCT:
                refreshData((List<Inventory>) msg.obj, msg.arg1);
                if (null == mCategoryList) {//如果全部类别，则重置产品分类
                    mOnProductSelectListner.onResetCategoryAll();
                }
                break;
            case EVENT_UI_ADD_SCAN_PRODUCT:
                if (null != mOnProductSelectListner) {
                    mOnProductSelectListner.onProductSelect((Inventory) msg.obj);
                }
                break;
            case EVENT_UI_FIND_NO_PRODUCT:
                // The dialog is built once and reused by later not-found results.
                if (mNoProductDialog == null) {
                    mNoProductDialog = new AlertDialog.Builder(getContext()).create();
                    mNoProductDialog.setMessage(getString(R.string.sale_tip_find_no_product));
                    mNoProductDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                mNoProductDialog.show();
                mNoProductDialog.getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(false);
                break;
            // This case is posted when the sync completes. It re-enables refresh and paging and
            // hides the spinner.
            case EVENT_UI_REFRESH_END://结束下拉刷新
                mLoading = false;
                layoutRefresh.setRefreshing(false);
                break;

            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }


    /**
     * The map from category name to position is handed to the adapter's selected-count display.
     */
    public void setCategoryNamePositionMap(Map<String, Integer> hashMap) {
        mProductAdapter.setSelectedCounts(hashMap);
    }

    /**
     * 查询商品信息
     */
    private void queryProduct(Message msg) {
        if (msg != null) {
            Logger.log(TAG, "get search message");
            try {
                boolean hasEnter = false;
                boolean isBarCode = false;
                if (msg.obj != null) {
                    QueryInfo keyPack = (QueryInfo) msg.obj;
                    mKeyword = keyPack.keyword;
                    hasEnter = keyPack.hasEnter;
                    isBarCode = keyPack.isBarCode;
                }
                Logger.log(TAG, "mKeyword = " + mKeyword +
                                ", hasEnter = " + hasEnter +
                                ", isBarCode = " + isBarCode
                );

                // A start index of 0 means a new search, so the end-of-data flag is reset before
                // the query.
                int startIndex = msg.arg1;
                if (startIndex == 0) {
                    mLoadEnd = false;
                }
                // A barcode scan queries the page without categories. It then checks each
                // product's own barcode before that product's SKU barcodes. On a SKU match, that
                // SKU is stored on the product with setTempSku. The matched product is posted as a
                // pick rather than shown in the grid.
                if (isBarCode) {// 条码模式不进行分类筛选
                    List<Inventory> inventoryList = mInventoryBiz.queryDefaultPage(
                            mKeyword, null, startIndex, DEFAULT_LAOD_NUM).get();
                    if (inventoryList == null || inventoryList.size() < DEFAULT_LAOD_NUM) {
                        mLoadEnd = true;
                    }
                    boolean flag = false;
                    if (inventoryList != null && !inventoryList.isEmpty()) {
                        for (int i = 0; i < inventoryList.size(); i++) {
                            if (!TextUtils.isEmpty(mKeyword)
                                    && mKeyword
                                    .equals(inventoryList.get(i).getBarCode())) {
                                flag = true;
                                Logger.log(TAG, "send message to add scan product");
                                getUiHandler().sendMessage(
                                        getUiHandler().obtainMessage(
                                                EVENT_UI_ADD_SCAN_PRODUCT,
                                                inventoryList.get(i)));
                                break;
                            } else {// 判断是不是规格的条形码
                                List<InvSku> invSkuList = mInvSkuBiz
                                        .findByInvId(inventoryList.get(i)
                                                .getId());
                                if (invSkuList != null && !invSkuList.isEmpty()) {
                                    for (InvSku invSku : invSkuList) {
                                        if (!TextUtils.isEmpty(mKeyword)
                                                && mKeyword.equals(invSku.getBarcode())) {
                                            flag = true;
                                            Logger.log(TAG,"send message to add scan product");
                                            inventoryList.get(i).setTempSku(invSku);
                                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_ADD_SCAN_PRODUCT, inventoryList.get(i)));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // If no product barcode or SKU barcode equals the keyword, a not-found dialog
                    // is posted instead.
                    if (!flag) {
                        getUiHandler().sendEmptyMessage(EVENT_UI_FIND_NO_PRODUCT);
                    }
                    // The scanned code is cleared so later paging or category messages do not
                    // search by it.
                    mKeyword = null;
                } else {
                    Logger.log(TAG, "send message to refresh product");
                    List<Inventory> inventoryList = mInventoryBiz
                            .queryDefaultPage(mKeyword, mCategoryList,
                                    startIndex, DEFAULT_LAOD_NUM).get();
                    if (inventoryList == null || inventoryList.size() < DEFAULT_LAOD_NUM) {
                        mLoadEnd = true;
                    }
                    // The page is posted even when it is empty or null, so the grid always
                    // reflects the latest query.
                    getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_PRODUCT, startIndex, 0, inventoryList));

                    // Pressing Enter with a non-empty keyword picks the first row of this page
                    // directly. With no rows, the not-found dialog is shown.
                    if (hasEnter && !TextUtils.isEmpty(mKeyword)) {
                        if(inventoryList != null && !inventoryList.isEmpty()){
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_ADD_SCAN_PRODUCT, inventoryList.get(0)));
                        }else{
                            getUiHandler().sendEmptyMessage(EVENT_UI_FIND_NO_PRODUCT);
                        }
                    }
                }
            } catch (YSException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 下拉刷新
     */
    private void syncInventory() {
        // The remote inventory API comes from BizFactory. If none is returned, no download starts
        // and no end message is posted.
        final InventoryApi inventoryApi = (InventoryApi) BizFactory.getRemote(BizType.INVENTORY);
        if (null != inventoryApi) {
            inventoryApi.downloadBaseData(new BatchListener() {
                @Override
                public boolean accept(RemoteResponse responseResult) {
                    if (null != mOnProductSelectListner) {
                        mOnProductSelectListner.refreshProductEnd();
                    }
                    return super.accept(responseResult);
                }

                @Override
                public void onComplete() {
                    // Completion goes through the UI handler, where mLoading and the spinner are
                    // reset.
                    getUiHandler().sendEmptyMessage(EVENT_UI_REFRESH_END);
                }
            });
        }
    }

    /**
     * 刷新UI数据
     */
    private void refreshData(List<Inventory> inventories, int startIndex) {
        // Pages that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            if (startIndex == 0) {
                // A new search keeps the received list itself. Later pages are appended to that
                // same list, which is then handed to the adapter again.
                mInventoryList = inventories;
                Logger.log(TAG, "new query, total size = " + mInventoryList.size());
            } else {
                // Appending needs an existing first page. Otherwise, the list is left unchanged.
                if (mInventoryList != null) {
                    if (null != inventories) {
                        this.mInventoryList.addAll(inventories);
                    }
                    Logger.log(TAG, "add query, total size = " + mInventoryList.size());
                }
            }
            mProductAdapter.setItems(mInventoryList);
        }
    }

    public void setOnProductSelectListener(ProductSelectListener listener) {
        mOnProductSelectListner = listener;
    }

    /**
     * The host implements this interface to receive picked products, to be told to reset the
     * category selection to all, and to be notified when a refresh finishes.
     */
    public interface ProductSelectListener {
        public void onProductSelect(Inventory item);

        public void onResetCategoryAll();

        public void refreshProductEnd();
    }
}
