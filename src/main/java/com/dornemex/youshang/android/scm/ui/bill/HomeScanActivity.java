/*
 * Runs a scan-to-bill screen: the camera, or a typed code, yields a barcode, which is looked up
 * remotely, matched to a local inventory record, priced for the chosen customer and warehouse, and
 * added to a draft sales bill keyed by inventory id. The draft then goes to the sale bill editor.
 * Work is split between two handlers: one on the main looper shows dialogs, toasts and totals and
 * restarts the camera preview, and one on a HandlerThread runs decoding, recounts and deletions
 * one message at a time. A scan travels handleScanDecode or the typed code, then handleBarcode,
 * then MSG_PROC_DECODE, then decodeBarcode, then one of the addInventory overloads, which price
 * the line and queue MSG_PROC_RECOUNT; the totals text returns as MSG_UI_COMPLETE.
 * mSelectedProductMap and mProductList are shared with SelectedProductAdapter, and the worker
 * takes the map back from the adapter before each recount. The last customer and warehouse are
 * kept in preferences and preselected on the next visit.
 */
package com.dornemex.youshang.android.scm.ui.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.BarcodeScanHelper;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryRemoteService;
import com.dornemex.youshang.android.scm.business.inventory.LastLocationPrefs;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.inventory.ProductUpdateActivity;
import com.dornemex.youshang.android.scm.ui.inventory.SelectedProductAdapter;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillEditActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleCustomerListActivity;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.LocationAdapter;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zxing.activity.CaptureBaseActivity;
import com.zxing.view.ViewfinderView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 扫码快捷开单
 */
public class HomeScanActivity extends CaptureBaseActivity {

    private static final String TAG = HomeScanActivity.class.getSimpleName();

    /**
     * Request code for the product creation screen opened when a scanned code has no local record;
     * a RESULT_OK reply carrying a non-empty "barcode" extra is decoded again.
     */
    private static final int REQUEST_NEWPRODUCT = 9999;
    /**
     * Request code for the customer picker; its result sets mContack, saves the id under
     * "last_customer_id" and passes the customer to the adapter.
     */
    private static final int REQUEST_CHOOSE_BU = 601;

    /**
     * Request code used when the draft is handed to SaleBillEditActivity; a RESULT_OK reply whose
     * "hasFinish" extra is true closes this screen as well.
     */
    public static final int REQUEST_SCAN_FINISH = 701;

    private ImageView iv_to_input;
    private ImageView iv_to_tips;
    private EditText et_barcode;
    private ImageView iv_barcode_ok;
    private ListView lv_product;
    private TextView tv_selected_count;
    private TextView tv_select_contack;
    private TextView tv_select_location;
    private RelativeLayout rl_tips_line1;
    private RelativeLayout rl_tips_line2;
    private RelativeLayout rl_location_select;
    private RelativeLayout rl_contack_select;
    private LinearLayout ll_create_bill;

    private SelectedProductAdapter mAdapter;
    /**
     * Flattened list of products that the adapter displays; resetProductList replaces it with a
     * new list and refills it from the map in key order, and resetProductMap rebuilds the map from
     * it.
     */
    private List<ProductSelected> mProductList = new ArrayList<ProductSelected>();
    /**
     * The draft: one ProductSelected per inventory id, each holding SelectInfo lines split by
     * location and SKU. The same map object is handed to the adapter, and the worker reassigns
     * this field from mAdapter.getSelectedMap() before recounts, so both sides see the adapter's
     * copy.
     */
    private OrderHashMap<Long, ProductSelected> mSelectedProductMap;
    /**
     * Handler on the main looper; every view change requested from the worker goes through it,
     * either as a Message handled by mUiHandlerCallback or as a posted Runnable.
     */
    private Handler mUiHandler;
    /**
     * Background thread whose looper runs mProcHandlerCallback; it is quit in onDestroy.
     */
    private HandlerThread mProcThread;
    private Handler mProcHandler;
    private CustomDialog.Builder billOnBackEventBuilder;
    private LoadingDialog mWaitingDialog;
    /**
     * Usable warehouses, read once in initBiz. When the list is null or empty no warehouse is
     * chosen, so non-serial scans are refused by addInventory.
     */
    private List<Location> mLocationList;

    private Contack mContack;
    /**
     * Warehouse applied to non-serial lines; serial lines take the location carried by the scanned
     * serial number instead.
     */
    private Location mCurrentLocation;

    private ContackBiz mContackBiz;
    private LocationDao mLocationBiz;
    private InventoryBusiness mInventoryBiz;
    private InvSkuService mInvSkuBiz;
    private UnitDataManager mUnitBiz;
    private InvSaManager mInvSaBiz;
    private BarcodeScanHelper mBillHelper;

    private SerialNumDao mSerialNumBiz;

    private InventoryRemoteService mProductRBiz;

    // 单据类型, 默认销售单
    private String mBillType = "SALE";

    /**
     * Service-scoped preferences; only "last_customer_id" is read and written here, with -1
     * meaning no saved customer.
     */
    private SharedPreferences mShareService;

    /**
     * Codes for mUiHandlerCallback on the main thread: error toast, totals with list refresh, show
     * and close the waiting dialog, offer to create a missing product, and totals text only.
     */
    private static final int MSG_UI_ERROR = 201;
    private static final int MSG_UI_COMPLETE = 202;
    private static final int MSG_UI_SHOW_DIALOG = 203;
    private static final int MSG_UI_CLOSE_DIALOG = 204;
    private static final int MSG_UI_ADD_INV = 205;
    private static final int MSG_UI_COMPLETE_RESET_TEXT = 206;

    /**
     * Codes for mProcHandlerCallback on the worker thread: decode a barcode, full recount, rebuild
     * after a deletion, and recount of the totals text only.
     */
    private static final int MSG_PROC_DECODE = 101;
    private static final int MSG_PROC_RECOUNT = 102;
    private static final int MSG_PROC_DELETE = 103;
    private static final int MSG_PROC_RECOUNT_PRICE = 104;// 重新计算金额

    /**
     * Milliseconds passed to restartPreviewAfterDelay each time an outcome resumes scanning.
     */
    private static final int TIME_SCAN_DELAY = 1000;

    @Override
    public int getContentView() {
        return R.layout.activity_home_scan;
    }

    @Override
    public boolean getIsTopScan() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initBiz creates both handlers and loads the warehouses, initView binds
        // the views, and setDefaultValues needs the handlers, the warehouse list and the views, so
        // it runs last.
        super.onCreate(savedInstanceState);
        initBiz();
        initView();
        initParams();
        bindEvents();
        setDefaultValues();
    }

    private void initBiz() {
        // Built with the callback field below, so a Message sent here is dispatched to
        // mUiHandlerCallback on the main thread.
        mUiHandler = new Handler(getMainLooper(), mUiHandlerCallback);

        // The thread must be started before getLooper is called; getLooper waits until the looper
        // is ready, so mProcHandler never sees a null looper.
        mProcThread = new HandlerThread(getClass().getName());
        mProcThread.start();
        mProcHandler = new Handler(mProcThread.getLooper(), mProcHandlerCallback);

        // Business objects come from BizFactory by type and are cast; the serial-number DAO and
        // the remote inventory service are constructed directly.
        mContackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
        mLocationBiz = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
        mSerialNumBiz = new SerialNumDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
        mInventoryBiz = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
        mUnitBiz = (UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT);
        mInvSkuBiz = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
        mInvSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        mBillHelper = new BarcodeScanHelper();

        mProductRBiz = new InventoryRemoteService();
        mShareService = PreferencesUtil.getServiceSharedPreferences();
        // Warehouses usable for the current service id; the result decides whether the warehouse
        // row is shown in setDefaultValues.
        mLocationList = mLocationBiz.listUsable(YSApplication.getServiceId());
    }

    protected void initView() {
        // ll_title_back, viewfinderView, scanLine and cbFlash are not declared here, so they
        // belong to the capture base class and are filled in for its use.
        ll_title_back = (LinearLayout) findViewById(R.id.ll_title_back);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        cbFlash = (CheckBox) findViewById(R.id.cb_flash);
        rl_tips_line1 = (RelativeLayout) findViewById(R.id.rl_tips_line1);
        rl_tips_line2 = (RelativeLayout) findViewById(R.id.rl_tips_line2);
        iv_to_input = (ImageView) findViewById(R.id.iv_to_input);
        iv_to_tips = (ImageView) findViewById(R.id.iv_to_tips);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        iv_barcode_ok = (ImageView) findViewById(R.id.iv_barcode_ok);
        lv_product = (ListView) findViewById(R.id.lv_product);
        tv_selected_count = (TextView) findViewById(R.id.tv_selected_count);
        ll_create_bill = (LinearLayout) findViewById(R.id.ll_create_bill);
        rl_contack_select = (RelativeLayout) findViewById(R.id.rl_contack_select);
        tv_select_contack = (TextView) findViewById(R.id.tv_select_contack);
        rl_location_select = (RelativeLayout) findViewById(R.id.rl_location_select);
        tv_select_location = (TextView) findViewById(R.id.tv_select_location);

        // Shown by MSG_UI_SHOW_DIALOG and cancelled by MSG_UI_CLOSE_DIALOG; both handlers assume
        // it is non-null once this method has run.
        mWaitingDialog = new LoadingDialog(this);
    }

    @Override
    protected void bindEvents() {
        // The base class binds its own controls first; one listener then serves every control of
        // this screen and branches on the view id.
        super.bindEvents();
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_title_back:
                    	// 关闭当前单据, 即销毁数据
                        billPageOnBackEvent(mAdapter.getSelectedProducts());
                        break;
                    case R.id.iv_to_input:
                        // Swaps the scanning tips row for the manual entry row; iv_to_tips swaps
                        // back, clears the field and hides the keyboard.
                        rl_tips_line1.setVisibility(View.GONE);
                        rl_tips_line2.setVisibility(View.VISIBLE);
                        break;
                    case R.id.iv_to_tips:
                        rl_tips_line1.setVisibility(View.VISIBLE);
                        rl_tips_line2.setVisibility(View.GONE);
                        et_barcode.setText("");
                        InputViewUtil.hideSoftInput(HomeScanActivity.this);
                        break;
                    case R.id.iv_barcode_ok:
                        // A typed code enters the same path as a camera decode through
                        // handleBarcode; the field is cleared right after the code is queued, and
                        // a blank field only shows a toast.
                        if (!StringUtil.isNullString(et_barcode.getText().toString())) {
                            String barcode = StringUtil.nullToEmpty(et_barcode.getText().toString());
                            handleBarcode(barcode);
                            et_barcode.setText("");
                            InputViewUtil.hideSoftInput(HomeScanActivity.this);
                        } else {
                            showToast("请输入条形码");
                        }
                        break;
                    case R.id.rl_contack_select:
                        // 客户选择跳转
                        if (UserRightManager.getInstance().canQuery("BU")) {
                            Intent contackIntent = new Intent(HomeScanActivity.this, SaleCustomerListActivity.class);
                            contackIntent.putExtra("KEY_IS_SELECT_CUSTOMER", true);
                            // The picked customer comes back under the "selectcustomer" extra and
                            // is handled in onActivityResult.
                            startActivityForResult(contackIntent, REQUEST_CHOOSE_BU);
                        } else {
                            ToastUtil.showToast(HomeScanActivity.this, HomeScanActivity.this.getString(R.string.no_permisssion_query2, "客户"));
                        }
                        break;
                    case R.id.rl_location_select:
                        // With a null list the tap does nothing. Picking a row sets the current
                        // warehouse, saves it for this bill type and updates the label; lines
                        // already on the draft keep their own location.
                        if (mLocationList != null) {
                            AlertDialog.Builder mbbuild = new AlertDialog.Builder(HomeScanActivity.this);
                            mbbuild.setAdapter(new LocationAdapter(mLocationList), new DialogInterface.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(DialogInterface dialog, int which) {
                                                                         mCurrentLocation = mLocationList.get(which);
                                                                         LastLocationPrefs.saveLastLocation(mCurrentLocation, mBillType);
                                                                         tv_select_location.setText(mCurrentLocation.getLocationname());
                                                                     }
                                                                 }
                            );
                            mbbuild.show();
                        }
                        break;
                    case R.id.ll_create_bill:
                        // createBill checks that a customer is chosen and that the draft holds a
                        // non-zero quantity before opening the editor.
                        createBill();
                        break;
                    default:
                        break;
                }
            }

        };

        // All seven controls share the listener above.
        ll_title_back.setOnClickListener(onClickListener);
        iv_to_input.setOnClickListener(onClickListener);
        iv_to_tips.setOnClickListener(onClickListener);
        iv_barcode_ok.setOnClickListener(onClickListener);
        rl_contack_select.setOnClickListener(onClickListener);
        rl_location_select.setOnClickListener(onClickListener);
        ll_create_bill.setOnClickListener(onClickListener);
    }

    protected void setDefaultValues() {
        // 默认选择仓库赋值
        if (mLocationList != null && mLocationList.size() > 0) {
            // The remembered warehouse id is looked up in the usable list. If no usable warehouse
            // has that id, the first one is chosen and saved, so a later visit finds a match.
            Long lastlocationid = LastLocationPrefs.loadLastLocation(mBillType);
            for (int i = 0; i < mLocationList.size(); i++) {
                if (lastlocationid.equals(mLocationList.get(i).getId())) {
                    mCurrentLocation = mLocationList.get(i);
                    break;
                }
            }
            if (null == mCurrentLocation) {
                mCurrentLocation = mLocationList.get(0);
                LastLocationPrefs.saveLastLocation(mCurrentLocation, mBillType);
            }
            tv_select_location.setText(StringUtil.nullToEmpty(mCurrentLocation.getLocationname()));
            // The warehouse row only appears and slides in when at least one warehouse is usable.
            rl_location_select.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            rl_location_select.startAnimation(animation);
        }

        // 默认客户赋值
        mProcHandler.post(new Runnable() {

            @Override
            public void run() {
                long customerid = mShareService.getLong("last_customer_id", -1);
                if (-1 != customerid) {
                    try {
                        final Contack contack = mContackBiz.findById(customerid);
                        if (contack != null) {
                            mUiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // This Runnable runs on the main looper after setDefaultValues
                                    // returns, so mAdapter is already assigned when setContact is
                                    // called.
                                    mContack = contack;
                                    tv_select_contack.setText(mContack.getName());
                                    mAdapter.setContact(mContack);
                                }
                            });
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Unlike the warehouse row, the customer row is always shown.
        rl_contack_select.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        rl_contack_select.startAnimation(animation);

        // The map is only created when none exists, so an existing draft is kept.
        if (mSelectedProductMap == null) {
            mSelectedProductMap =
                    new OrderHashMap<Long, ProductSelected>();
        }
        // The adapter gets both handlers and the same map and list objects. mContack is still null
        // at this point; the saved customer reaches the adapter later through setContact.
        mAdapter = new SelectedProductAdapter(this, mUiHandler, mProcHandler, mLocationBiz, mContack, "150807", mBillType, mSelectedProductMap, mProductList);
        // Adapter events become worker messages: a deleted line rebuilds the map from the list, a
        // data change runs a full recount, and a refresh only recomputes the totals text.
        mAdapter.setListener(new SelectedProductAdapter.SelectedProductListener() {

            @Override
            public void onLineDeleted() {
                mProcHandler.sendEmptyMessage(MSG_PROC_DELETE);
            }

            @Override
            public void onDataChanged() {
                mProcHandler.sendEmptyMessage(MSG_PROC_RECOUNT);
            }

            @Override
            public void onRefresh() {
                mProcHandler.sendEmptyMessage(MSG_PROC_RECOUNT_PRICE);
            }

        });
        lv_product.setAdapter(mAdapter);

    }

    @Override
    public void handleScanDecode(String result) {
        // Preview stays stopped while the code is processed. It is restarted by MSG_UI_ERROR,
        // MSG_UI_COMPLETE, an empty response, or the declined create prompt.
        com.zxing.camera.CameraManager.get().stopPreview();
        handleBarcode(result);
    }

    private void handleBarcode(String result) {
    	// 显示等待弹出框
        mUiHandler.sendEmptyMessage(MSG_UI_SHOW_DIALOG);

        // 将条形码放入消息池
        Message msg = new Message();
        msg.what = MSG_PROC_DECODE;
        msg.obj = result;
        // 数据处理
        mProcHandler.sendMessage(msg);
    }

    /**
     * 检索商品
     */
    private void decodeBarcode(final String barCode) {
        // Only the barcode changes between calls; the paging arguments are fixed, asking for page
        // 1 with at most 10 rows, and the parent and location ids are fixed at -1.
        String orderKey = "";
        Long parentId = -1l;
        Long locationId = -1l;
        int orderType = 1;
        int isQty = 1;
        int page = 1;
        int lineMax = 10;

        mProductRBiz.queryInventoryList(page, lineMax, orderKey, parentId, locationId, orderType, isQty, 0, 0, barCode, new ResultResponseHandler() {

            @Override
            public void onSuccess(Object response) {
                handleResponse((RemoteResponse) response);
            }

            public void handleResponse(RemoteResponse response) {
                try {
                    // A null response or empty data object shows no message; scanning simply
                    // resumes after the delay.
                    if (null == response || null == response.getRequiredDataObject() || TextUtils.isEmpty(response.getRequiredDataObject().toString())) {
                        mUiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                com.zxing.camera.CameraManager.get().startPreview();
                                restartPreviewAfterDelay(TIME_SCAN_DELAY);
                            }
                        });
                        return;
                    }
                    // The "list" field of the data object is parsed with Gson into ProductItem
                    // rows through a TypeToken.
                    List<ProductItem> piList = (List<ProductItem>) mProductRBiz.fromJson(response.getRequiredDataObject().optString("list"),
                            new TypeToken<List<ProductItem>>() {
                            }.getType());
                    // Rows are handled in order. Any rejection returns from handleResponse, so
                    // later rows are skipped, while rows added before the rejection stay on the
                    // draft.
                    if (piList != null && piList.size() > 0) {
                        for (ProductItem productItem : piList) {
                            // A local record matching both the inventory id and the SKU id is
                            // preferred; otherwise the full record for the inventory id alone is
                            // used.
                            Inventory inventory = mInventoryBiz.findByFidWithSku(productItem.getInvId(), productItem.getSkuId());
                            if (inventory == null) {
                                inventory = mInventoryBiz.findFullByFid(productItem.getInvId());
                            }
                            // 检索到商品
                            if (inventory != null) {
                                // 保修商品检测
                                if (1 == inventory.getIsWarranty()) {
                                    Message msg = new Message();
                                    msg.what = MSG_UI_ERROR;
                                    msg.obj = getString(R.string.not_support_warranty_product_select);
                                    mUiHandler.sendMessage(msg);
                                    return;
                                }
                                // A serial-tracked item must carry a serial number in the remote
                                // row, that serial must be available in the local DAO, and it must
                                // not already be on the draft.
                                if (1 == inventory.getIsSerNum()) {
                                    // 序列号物品未扫描序列号时扫描
                                    if (StringUtil.isNullString(productItem.getSerNum())) {
                                        Message msg = new Message();
                                        msg.what = MSG_UI_ERROR;
                                        msg.obj = getString(R.string.decode_code_state_is_ser);
                                        mUiHandler.sendMessage(msg);
                                        return;
                                    }
                                    try {
                                        // 序列号不可用时扫描
                                        if (!mSerialNumBiz.isSerialNumAvailable(productItem.getSerNum())) {
                                            Message msg = new Message();
                                            msg.what = MSG_UI_ERROR;
                                            msg.obj = getString(R.string.event_code_sernum_cannot_use);
                                            mUiHandler.sendMessage(msg);
                                            return;
                                        }
                                    } catch (YSException e) {
                                        e.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = MSG_UI_ERROR;
                                        msg.obj = getString(R.string.error_query);
                                        mUiHandler.sendMessage(msg);
                                        return;
                                    }
                                    // The serial record is built from the remote row. Its location
                                    // id is converted from the remote id to the local one through
                                    // getIdByFid, and a null SKU id is stored as 0.
                                    SerialNum serialNum = new SerialNum();
                                    serialNum.setLocationId(mLocationBiz.getIdByFid(productItem.getLocationId()));
                                    serialNum.setLocationName(productItem.getLocationName());
                                    serialNum.setSkuId(productItem.getSkuId() == null ? 0l : productItem.getSkuId());
                                    serialNum.setSkuName(productItem.getSkuName());
                                    serialNum.setSernum(productItem.getSerNum());
                                    serialNum.setInvId(inventory.getId());
                                    serialNum.setFdbId(productItem.getDbId());

                                    // 序列号重复扫描
                                    if (checkSerNum(mSelectedProductMap, serialNum, mSerialNumBiz)) {
                                        Message msg = new Message();
                                        msg.what = MSG_UI_ERROR;
                                        msg.obj = getString(R.string.event_code_sernum_mult);
                                        mUiHandler.sendMessage(msg);
                                        return;
                                    }
                                    // 拼装商品缩略图
                                    if (!StringUtil.isNullString(productItem.getImageUrl())) {
                                        inventory.setImage("http://pics.example/" + productItem.getImageUrl());
                                    }
                                    // 序列号商品加入进单据
                                    addInventory(inventory, serialNum);
                                } else {
                                    // Items without serial tracking are counted up by one on the
                                    // line for the current warehouse and SKU.
                                    addInventory(inventory);
                                }
                            } else {
                                // 未找到商品, 增加跳转页;
                                if (!UserRightManager.getInstance().canAdd("INVENTORY")) {
                                    Message msg = new Message();
                                    msg.what = MSG_UI_ERROR;
                                    msg.obj = getString(R.string.decode_code_state_no_found);
                                    mUiHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = MSG_UI_ADD_INV;
                                    msg.obj = barCode;
                                    mUiHandler.sendMessage(msg);
                                }
                            }
                        }
                    } else {
                        // An empty or unparsable list is handled like an unknown product.
                        if (!UserRightManager.getInstance().canAdd("INVENTORY")) {
                            Message msg = new Message();
                            msg.what = MSG_UI_ERROR;
                            msg.obj = getString(R.string.decode_code_state_no_found);
                            mUiHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_UI_ADD_INV;
                            msg.obj = barCode;
                            mUiHandler.sendMessage(msg);
                        }
                    }

                } catch (YSException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = MSG_UI_ERROR;
                    msg.obj = getString(R.string.error_query);
                    mUiHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Request request, Exception e) {
                Message msg = new Message();
                msg.what = MSG_UI_ERROR;
                msg.obj = "请求失败，请检查网络";
                mUiHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                // Closes the waiting dialog when the request ends.
                super.onFinish();
                mUiHandler.sendEmptyMessage(MSG_UI_CLOSE_DIALOG);
            }
        });
    }

    /**
     * 非序列号商品扫描
     *
     * @param inventory
     */
    private void addInventory(Inventory inventory) {
        // The quantity on the scanned record is cleared before the record is stored on the draft.
        inventory.setQty(null);
        // Non-serial lines need a current warehouse; without one the scan reports an error and
        // adds nothing.
        if (mCurrentLocation == null) {
            Message msg = new Message();
            msg.what = MSG_UI_ERROR;
            msg.obj = "仓库不能为空";
            mUiHandler.sendMessage(msg);
            return;
        }
        ProductSelected productSelected;
        // An existing entry is reused so that repeated scans of one product collect on the same
        // entry.
        if (mSelectedProductMap.containsKey(inventory.getId())) {
            productSelected = mSelectedProductMap.get(inventory.getId());
        } else {
            productSelected = new ProductSelected();
        }

        // Unit choice, in order: the unit last used on this entry; else, when the product has real
        // units, the unit whose cloud id equals the sale unit id, falling back to the first unit
        // of the type; else the product's own real unit. A sale unit id of -1 or a failed unit
        // lookup leaves the unit null on the middle branch.
        long saleUnitId = inventory.getSaleUnitId();
        List<Unit> unitList = null;
        if (PriceCalculator.hasRealUnit(inventory)) {
            try {
                // The unit list is only loaded for products with real units; any exception leaves
                // it null.
                unitList = mUnitBiz.listByTypeId(YSApplication.getServiceId(), inventory.getRealUnit().getUnitTypeId());
            } catch (Exception e) {
                e.printStackTrace();
                unitList = null;
            }
        }
        Unit unit = null;
        if (productSelected.getLastUnit() != null) {
            unit = productSelected.getLastUnit();
        } else if (PriceCalculator.hasRealUnit(inventory)) {
            if (saleUnitId != -1L && unitList != null) {
                Long unitFid = new Long(saleUnitId);
                for (int i = 0; i < unitList.size(); i++) {
                    if (unitList.get(i).getCloudUnitId().equals(unitFid)) {
                        unit = unitList.get(i);
                        break;
                    }
                }
                if (unit == null && unitList != null && unitList.size() != 0) {
                    unit = unitList.get(0);
                }
            }
        } else {
            unit = inventory.getRealUnit();
        }

        // 查询Sku的详细信息
        InvSku invSku = null;
        // A SKU carried on the inventory is preferred, otherwise the first SKU of the item. A
        // lookup error is reported and the scan adds nothing.
        if (PriceCalculator.hasSkuClass(inventory)) {
            try {
                List<InvSku> invSkuList = mInvSkuBiz.findByInvId(inventory.getId().longValue());
                invSku = inventory.getTempSku();
                if (invSku == null && invSkuList != null && invSkuList.size() != 0) {
                    invSku = invSkuList.get(0);
                }
            } catch (YSException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_UI_ERROR;
                msg.obj = getString(R.string.error_query);
                mUiHandler.sendMessage(msg);
                return;
            }
        }
        // 商品各级价格
        BigDecimal[] prices = PriceCalculator.getPrices(inventory, unit, invSku);
        BigDecimal salePriceTemp = prices[0];
        BigDecimal lastUnitPrice = prices[1];
        BigDecimal customerLevel1Discount = prices[2];
        BigDecimal customerLevel2Discount = prices[3];
        BigDecimal customerLevel3Discount = prices[4];
        BigDecimal customerLevel4Discount = prices[5];

        ProductSelected.SelectInfo selectInfo = null;
        // 查找是否有SelectInfo
        if (productSelected.getInfoList().size() == 0) {
            selectInfo = new ProductSelected.SelectInfo();
            productSelected.getInfoList().add(selectInfo);
        } else {
            boolean isAdd = false;
            List<ProductSelected.SelectInfo> selectInfoList = productSelected.getInfoList();
            for (int i = 0; i < selectInfoList.size(); i++) {
                if (!isAdd) {
                    ProductSelected.SelectInfo info = selectInfoList.get(i);
                    if (!info.getLocationId().equals(mCurrentLocation.getId())) {
                        continue;
                    }
                    if (invSku == null && info.getSkuId() != null) {
                        // 其他sku的selectinfo，继续查找
                        continue;
                    } else if (invSku == null && info.getSkuId() == null) {
                        selectInfo = info;
                        isAdd = true;
                        break;
                    } else if (invSku != null && info.getSkuId() == null) {
                        // 其他sku的selectinfo，继续查找
                        continue;
                    } else if (invSku != null && info.getSkuId() != null) {
                        if (invSku.getSkuId().equals(info.getSkuId())) {
                            selectInfo = info;
                            isAdd = true;
                        }
                    }
                }
            }
            if (selectInfo == null) {
                selectInfo = new ProductSelected.SelectInfo();
                productSelected.getInfoList().add(selectInfo);
            }
        }

        // Location, SKU and unit are written even on a reused line, and the count goes up by one,
        // stored as a string, e.g. "2" becomes "3".
        selectInfo.setLocationId(mCurrentLocation.getId());
        selectInfo.setLocationName(mCurrentLocation.getLocationname());
        selectInfo.setSkuId(invSku == null ? null : invSku.getSkuId());
        selectInfo.setSkuName(invSku == null ? null : invSku.getName());
        selectInfo.setSelectCounts(
                DecimalUtils.add2(
                        DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                        DecimalUtils.parseSafe("1"))
                        .toPlainString());
        selectInfo.setUnit(unit);
        // 计算上次价格
        BigDecimal salePrice = salePriceTemp;
        BigDecimal disRate;
        BigDecimal disAmount;
        if (mContack != null) {
            Long skuid = invSku != null ? invSku.getSkuId() : null;
            Long unitid = unit != null ? unit.getId() : null;
            // Last sale price and discount rate for this customer, product, SKU and unit, as a
            // two-element array, or null when there is none.
            BigDecimal[] lps = mInvSaBiz.getLastPriceAndDisRate(mContack.getId(), inventory.getId(), skuid, unitid);
            BigDecimal lastPRice;
            if (lps != null) {
                lastPRice = lps[0];
                disRate = lps[1];
            } else {
                lastPRice = null;
                disRate = null;
            }
            BigDecimal oriPrice = salePriceTemp == null ? BigDecimal.ZERO : salePriceTemp;
            salePrice = lastUnitPrice == null ? BigDecimal.ZERO : lastUnitPrice;
            disAmount = BigDecimal.ZERO;
            if (disRate != null && disRate.compareTo(BigDecimal.ZERO) != 0) {
                // When prices include tax the discount is taken from the tax-exclusive price.
                // Example: last price 113 with tax 13 gives 113*100/113 = 100; a rate of 10 gives
                // 100 - 100*90/100 = 10 per unit.
                if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                    // 拼装disamount 转化.
                    BigDecimal counts = new BigDecimal(100);
                    BigDecimal taxRate = BusinessConfig.getInstance().getTaxRequiredInput();
                    BigDecimal taxprice = lastPRice.multiply(counts).divide(
                            DecimalUtils.add2(counts, taxRate),
                            BusinessConfig.getInstance().getPricePrecision(),
                            RoundingMode.HALF_UP);
                    disAmount = DecimalUtils.subtract2(
                            DecimalUtils.nullToZero(taxprice),
                            DecimalUtils.nullToZero(taxprice)
                                    .multiply(new BigDecimal(100).subtract(DecimalUtils.nullToZero(disRate)))
                                    .divide(new BigDecimal(100),
                                            BusinessConfig.getInstance().getPricePrecision(), RoundingMode.HALF_UP));
                    salePrice = lastPRice;
                } else {
                    // Without tax in the price the discount is taken directly. Example: last price
                    // 50 and rate 20 give 50 - 50*80/100 = 10 per unit, and the price stays 50.
                    disAmount = DecimalUtils.subtract2(DecimalUtils.nullToZero(lastPRice),
                            DecimalUtils.nullToZero(lastPRice)
                                    .multiply(new BigDecimal(100).subtract(DecimalUtils.nullToZero(disRate)))
                                    .divide(new BigDecimal(100), BusinessConfig.getInstance().getPricePrecision(),
                                            RoundingMode.HALF_UP));
                    salePrice = lastPRice;
                }
            } else if (lastPRice != null && lastPRice.compareTo(BigDecimal.ZERO) != 0) {
                salePrice = lastPRice;
                disRate = BigDecimal.ZERO;
            } else {
                // 客户等级折扣或者默认销售价
                switch (mContack.getLevel()) {
                    case 0:
                        salePrice = oriPrice;
                        disRate = BigDecimal.ZERO;
                        break;
                    case 1:
                        disRate = BigDecimal.ZERO;
                        break;
                    case 2:
                        if (PriceCalculator.isNonZero(customerLevel1Discount)) {
                            salePrice = customerLevel1Discount;
                        } else {
                            salePrice = oriPrice;
                        }
                        disRate = BigDecimal.ZERO;
                        break;
                    case 3:
                        if (PriceCalculator.isNonZero(customerLevel2Discount)) {
                            // Same rate arithmetic as above: sale price 80 with a rate of 25 gives
                            // 80 - 80*75/100 = 20 per unit.
                            disAmount = DecimalUtils.subtract2(DecimalUtils.nullToZero(oriPrice),
                                    DecimalUtils.nullToZero(oriPrice)
                                            .multiply(new BigDecimal(100).subtract(DecimalUtils.nullToZero(customerLevel2Discount)))
                                            .divide(new BigDecimal(100), BusinessConfig.getInstance().getPricePrecision(),
                                                    RoundingMode.HALF_UP));
                            salePrice = oriPrice;
                            disRate = customerLevel2Discount;
                        } else {
                            salePrice = oriPrice;
                            disRate = BigDecimal.ZERO;
                        }
                        break;
                    case 4:
                        if (PriceCalculator.isNonZero(customerLevel3Discount)) {
                            disAmount = DecimalUtils.subtract2(DecimalUtils.nullToZero(oriPrice),
                                    DecimalUtils.nullToZero(oriPrice)
                                            .multiply(new BigDecimal(100).subtract(DecimalUtils.nullToZero(customerLevel3Discount)))
                                            .divide(new BigDecimal(100), BusinessConfig.getInstance().getPricePrecision(),
                                                    RoundingMode.HALF_UP));
                            salePrice = oriPrice;
                            disRate = customerLevel3Discount;
                        } else {
                            salePrice = oriPrice;
                            disRate = BigDecimal.ZERO;
                        }
                        break;
                    default:
                        salePrice = oriPrice;
                        disRate = BigDecimal.ZERO;
                        break;
                }
            }
        } else {
            // 设置选中列表对应数据
            disRate = BigDecimal.ZERO;
            // Without a customer the price stays at the sale price from getPrices and no discount
            // applies.
            disAmount = BigDecimal.ZERO;
        }
        // The stored discount is the line total, per-unit discount times count: 10 per unit over 3
        // units gives 30.
        selectInfo.setDisRate(DecimalUtils.nullToZero(disRate));
        selectInfo.setDisAmount(DecimalUtils.multiply2(DecimalUtils.nullToZero(disAmount), DecimalUtils.parseSafe(selectInfo.getSelectCounts())));
        BigDecimal counts = new BigDecimal(100);
        BigDecimal selectCounts = DecimalUtils.parseDecimal(selectInfo.getSelectCounts());
        // For tax-inclusive prices, fillSelectInfo derives the line's price fields from the price
        // and count.
        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            PriceCalculator.fillSelectInfo(
                    selectInfo,
                    DecimalUtils.nullToZero(salePrice),
                    selectCounts);
        } else {
            // Otherwise amount = price times count minus the total discount: 50*3 - 30 = 120.
            selectInfo.setSelectPrice(BigDecimalUtils.formatPrice(DecimalUtils.nullToZero(salePrice)));
            // * 设置 selectAmount = selectPrice*selectCounts - DisAmount.
            String salePriceString =
                    DecimalUtils.subtract2(
                            DecimalUtils.multiply2(salePrice, DecimalUtils.parseSafe(selectInfo.getSelectCounts())),
                            selectInfo.getDisAmount()).
                            toPlainString();
            selectInfo.setSelectAmount(salePriceString);
            // With tax required, tax = amount*rate/100 and tax price = price*(1 + rate/100): 120
            // at 13 gives 15.6, and 50 gives 56.5. Dividing by 100 always gives an exact decimal,
            // so the divisions need no scale.
            if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                BigDecimal taxRate = BusinessConfig.getInstance().getTaxRequiredInput();
                if (taxRate != null) {
                    selectInfo.setTaxRate(taxRate);
                    BigDecimal taxPrice = DecimalUtils.parseDecimal(BigDecimalUtils.formatPrice(DecimalUtils.parseSafe(selectInfo.getSelectPrice())));
                    selectInfo.setTax(
                            DecimalUtils.divide(
                                    DecimalUtils.multiply2(DecimalUtils.parseSafe(salePriceString), taxRate),
                                    counts));
                    selectInfo.setTaxPrice(taxPrice.add(taxPrice.multiply(taxRate.divide(counts))));
                }
            }
        }
        // 设置被返回的inv数据
        productSelected.setProduct(inventory);
        mSelectedProductMap.put(inventory.getId(), productSelected);
        // 成功后重新计算数值
        mProcHandler.sendEmptyMessage(MSG_PROC_RECOUNT);
    }

    /**
     * 序列号商品扫描, 加入集合
     *
     * @param inventory
     * @param serialNum
     */
    private void addInventory(Inventory inventory, SerialNum serialNum) {
        inventory.setQty(null);
        // The map is created here if needed, because this overload can be called before any draft
        // exists.
        if (mSelectedProductMap == null) {
            mSelectedProductMap = new OrderHashMap<Long, ProductSelected>();
        }
        // 检验inventory
        ProductSelected productSelected = null;
        // Three cases: the product is already on the draft and has SKU classes, so the line with
        // the same SKU and location is found; it is on the draft without SKU classes, so its first
        // line is reused; or it is new, so it gets a single line.
        if (mSelectedProductMap.containsKey(inventory.getId())) {
            // 序列号重复扫描问题
            // 1.原始产品已存在,直接添加进去
            // 2.如果存在,判断selectinfo是否包含着sku-locationid 的信息，如果有，加入即可；
            productSelected = mSelectedProductMap.get(inventory.getId());
            Iterator<ProductSelected.SelectInfo> iterator;
            iterator = productSelected.getInfoList().iterator();
            if (PriceCalculator.hasSkuClass(inventory)) {
                boolean isAdd = false;
                while (!isAdd && iterator.hasNext()) {
                    if (!isAdd) {
                        ProductSelected.SelectInfo info = iterator.next();
                        // A match needs both the serial's SKU id and its location id.
                        if (info.getSkuId().equals(serialNum.getSkuId()) && info.getLocationId().equals(serialNum.getLocationId())) {
                            // 正常添加就好了
                            info.getSerialNumList().add(serialNum);
                            // For serial lines the count is always the number of serials on the
                            // line; a third serial makes it "3".
                            info.setSelectCounts(String.valueOf(info.getSerialNumList().size()));
                            // 重新设置selectprice
                            setInvSelectPrice(inventory, info);
                            // The inventory's list holds the serials of the line most recently
                            // added to.
                            inventory.setSerNumList(info.getSerialNumList());
                            isAdd = true;
                        }
                    }
                }
                // No line matched this SKU and location, so a new line holding just this serial is
                // added.
                if (!isAdd) {
                    // select info 缺省，需要重新设置sercList并且加入
                    ProductSelected.SelectInfo selectInfo = new ProductSelected.SelectInfo(Long.valueOf(serialNum.getLocationId()), null, null);
                    selectInfo.setLocationId(serialNum.getLocationId());
                    selectInfo.setLocationName(serialNum.getLocationName());
                    selectInfo.setSkuName(serialNum.getSkuName());
                    selectInfo.setSkuId(serialNum.getSkuId());
                    List<SerialNum> serialNumList = new ArrayList<SerialNum>();
                    serialNumList.add(serialNum);
                    selectInfo.setSerialNumList(serialNumList);
                    selectInfo.setSelectCounts(String.valueOf(serialNumList.size()));
                    // 重新设置selectprice
                    setInvSelectPrice(inventory, selectInfo);
                    inventory.setSerNumList(serialNumList);
                    productSelected.getInfoList().add(selectInfo);
                }
            } else {
                // Without SKU classes every serial goes to the first line, whose location and SKU
                // are overwritten by the newest serial's. Example: a serial from warehouse A then
                // one from B leave one line at B with two serials.
                if (productSelected.getInfoList().size() > 0) {
                    // 采用直接添加方式 就完事儿了
                    ProductSelected.SelectInfo selectInfo = productSelected.getInfoList().get(0);
                    selectInfo.setLocationId(serialNum.getLocationId());
                    selectInfo.setLocationName(serialNum.getLocationName());
                    selectInfo.setSkuName(serialNum.getSkuName());
                    selectInfo.setSkuId(serialNum.getSkuId());
                    selectInfo.getSerialNumList().add(serialNum);
                    selectInfo.setSelectCounts(String.valueOf(selectInfo.getSerialNumList().size()));
                    // 重新设置selectprice
                    setInvSelectPrice(inventory, selectInfo);
                    inventory.setSerNumList(selectInfo.getSerialNumList());
                } else {
                    // selectinfo 缺省，需要重新设置sercList并且加入
                    ProductSelected.SelectInfo selectInfo = new ProductSelected.SelectInfo(Long.valueOf(serialNum.getLocationId()), null, null);
                    selectInfo.setLocationId(serialNum.getLocationId());
                    selectInfo.setLocationName(serialNum.getLocationName());
                    selectInfo.setSkuName(serialNum.getSkuName());
                    selectInfo.setSkuId(serialNum.getSkuId());
                    List<SerialNum> serialNumList = new ArrayList<SerialNum>();
                    serialNumList.add(serialNum);
                    selectInfo.setSerialNumList(serialNumList);
                    selectInfo.setSelectCounts(String.valueOf(serialNumList.size()));
                    // 重新设置selectprice
                    setInvSelectPrice(inventory, selectInfo);
                    inventory.setSerNumList(serialNumList);
                    productSelected.getInfoList().add(selectInfo);
                }
            }
        } else {
            // New product: one line with this serial, priced, then stored under the inventory id.
            productSelected = new ProductSelected();
            ProductSelected.SelectInfo selectInfo = new ProductSelected.SelectInfo(
                    Long.valueOf(
                            serialNum.getLocationId()), null, null);
            selectInfo.setLocationId(serialNum.getLocationId());
            selectInfo.setLocationName(serialNum.getLocationName());
            selectInfo.setSkuName(serialNum.getSkuName());
            selectInfo.setSkuId(serialNum.getSkuId());
            List<SerialNum> serialNumList = new ArrayList<SerialNum>();
            serialNumList.add(serialNum);
            selectInfo.setSerialNumList(serialNumList);
            selectInfo.setSelectCounts(String.valueOf(serialNumList.size()));
            // 重新设置selectprice
            setInvSelectPrice(inventory, selectInfo);
            productSelected.getInfoList().add(selectInfo);
            productSelected.setProduct(inventory);
            inventory.setSerNumList(serialNumList);
            mSelectedProductMap.put(inventory.getId(), productSelected);
        }
        // 设置价格
        List<ProductSelected.SelectInfo> infoList = productSelected.getInfoList();
        BusinessConfig bc = BusinessConfig.getInstance();
        BigDecimal counts = new BigDecimal(100);
        for (ProductSelected.SelectInfo selectInfo : infoList) {
            BigDecimal selectPrice = DecimalUtils.parseDecimal(selectInfo.getSelectPrice());
            BigDecimal selectCounts = DecimalUtils.parseDecimal(selectInfo.getSelectCounts());
            if (bc.isProductPriceContainTax()) {
                PriceCalculator.fillSelectInfo(
                        selectInfo,
                        DecimalUtils.nullToZero(selectPrice),
                        selectCounts);
            } else {
                selectInfo.setSelectPrice(BigDecimalUtils.formatPrice(DecimalUtils.nullToZero(selectPrice)));
                // * 设置 selectAmount = selectPrice*selectCounts - DisAmount.
                String selectAmountStr = DecimalUtils.subtract2(
                        DecimalUtils.multiply2(selectPrice,
                                DecimalUtils.parseSafe(selectInfo.getSelectCounts())),
                        selectInfo.getDisAmount()).
                        toPlainString();
                selectInfo.setSelectAmount(selectAmountStr);
                if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                    BigDecimal taxRate = BusinessConfig.getInstance().getTaxRequiredInput();
                    if (taxRate != null) {
                        selectInfo.setTaxRate(taxRate);
                        BigDecimal taxPrice = DecimalUtils.parseDecimal(BigDecimalUtils.formatPrice(DecimalUtils.parseSafe(selectInfo.getSelectPrice())));
                        selectInfo.setTax(DecimalUtils.divide(DecimalUtils.multiply2(DecimalUtils.parseSafe(selectAmountStr), taxRate), counts));
                        selectInfo.setTaxPrice(taxPrice.add(taxPrice.multiply(taxRate.divide(counts))));
                    }
                }
            }
        }
        // Queues the same worker recount as the non-serial path.
        mProcHandler.sendEmptyMessage(HomeScanActivity.MSG_PROC_RECOUNT);
    }

    /**
     * 设置inv的selectprice
     *
     * @param inventory
     * @param selectInfo
     */
    private void setInvSelectPrice(Inventory inventory, ProductSelected.SelectInfo selectInfo) {
        // 计算unit,sku,检验当前禁用模式
        Unit unit = null;
        // Serial items use the product's real unit. Others look for the sale unit in the unit list
        // of the type, keeping the last match if several match, then the first unit, then the real
        // unit when the list is empty or the lookup fails.
        if (PriceCalculator.hasRealUnit(inventory)) {
            if (inventory.getIsSerNum() == 1) {
                unit = inventory.getRealUnit();
            } else {
                long saleUnitId = inventory.getSaleUnitId();
                try {
                    List<Unit> unitList = mUnitBiz.listByTypeId(YSApplication.getServiceId(), inventory.getRealUnit().getUnitTypeId());
                    if (unitList != null && unitList.size() != 0) {
                        for (Unit u : unitList) {
                            if (u.getCloudUnitId().equals(saleUnitId)) {
                                unit = u;
                            }
                        }
                        // 对应单位找不到
                        if (unit == null) {
                            unit = unitList.get(0);
                        }
                    } else {
                        // 保护
                        unit = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    unit = null;
                }
                if (unit == null) {
                    unit = inventory.getRealUnit();
                }
            }
        } else {
            // 不启用的话获取库存Unit
            unit = inventory.getRealUnit();
        }
        selectInfo.setUnit(unit);
        InvSku sku = null;
        try {
            // The SKU is looked up by inventory id and the line's SKU id. A serial stored with SKU
            // id 0 still goes through this lookup, because 0 is not null; a failure prices the
            // line with no SKU.
            sku = selectInfo.getSkuId() != null
                    ? (
                    (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU)).findByInvAndSku(inventory.getId(), selectInfo.getSkuId()
            )
                    : null;
        } catch (YSException e1) {
            e1.printStackTrace();
            sku = null;
        }
        // 商品各级价格
        BigDecimal[] prices = PriceCalculator.getPrices(inventory, unit, sku);
        BigDecimal salePrice = prices[0];
        BigDecimal lastUnitPrice = prices[1];
        BigDecimal customerLevel1Discount = prices[2];
        BigDecimal customerLevel2Discount = prices[3];
        BigDecimal customerLevel3Discount = prices[4];
        BigDecimal customerLevel4Discount = prices[5];
        // 计算上次价格
        BigDecimal disRate = BigDecimal.ZERO;
        BigDecimal disAmount = BigDecimal.ZERO;
        BusinessConfig bc = BusinessConfig.getInstance();
        // 设置价格
        BigDecimal unitPrice;
        if (mContack != null) {
            InvSaManager salesRefDao = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
            // Last sale price and rate for this customer, product, SKU and unit; unlike the
            // non-serial path, a last price found here is used as the unit price directly.
            BigDecimal[] lps = salesRefDao.getLastPriceAndDisRate(mContack.getId(), inventory.getId(), sku == null ? null : sku.getSkuId(), unit == null ? null : unit.getId());
            if (lps != null) {
                unitPrice = lps[0];
                disRate = lps[1];
            } else {
                unitPrice = null;
                disRate = null;
            }
            // The customer level is only consulted when there is no last-sale price or rate. Level
            // 1 uses lastUnitPrice, level 2 uses the level-1 price as the unit price, and levels 3
            // and 4 keep the sale price and apply a rate. Any other level uses the sale price.
            if (unitPrice == null && disRate == null) {
                switch (mContack.getLevel()) {
                    case 0:
                        unitPrice = salePrice;
                        break;
                    case 1:
                        unitPrice = lastUnitPrice;
                        break;
                    case 2:
                        if (PriceCalculator.isNonZero(customerLevel1Discount)) {
                            unitPrice = customerLevel1Discount;
                        } else {
                            unitPrice = salePrice;
                        }
                        break;
                    case 3:
                        if (PriceCalculator.isNonZero(customerLevel2Discount)) {
                            disRate = customerLevel2Discount;
                            unitPrice = salePrice;
                        } else {
                            unitPrice = salePrice;
                        }
                        break;
                    case 4:
                        if (PriceCalculator.isNonZero(customerLevel3Discount)) {
                            disRate = customerLevel3Discount;
                            unitPrice = salePrice;
                        } else {
                            unitPrice = salePrice;
                        }
                        break;
                    default:
                        unitPrice = salePrice;
                        break;
                }
            }
            // The discount is computed whenever a rate exists, including a zero rate, which yields
            // zero. With tax-inclusive prices the base is tax-exclusive: 113 at tax 13 becomes
            // 100, and a rate of 10 gives 10 per unit.
            if (disRate != null) {
                BigDecimal counts = new BigDecimal(100);
                BigDecimal basePrice;
                if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                    // 拼装disamount 转化.
                    BigDecimal price = new BigDecimal(DecimalUtils.nullToZero(unitPrice).toPlainString());
                    BigDecimal taxRate = bc.getTaxRequiredInput();
                    basePrice = price.multiply(counts)
                            .divide(DecimalUtils.add2(counts, taxRate), bc.getPricePrecision(), RoundingMode.HALF_UP);
                } else {
                    basePrice = unitPrice;
                }
                disAmount = DecimalUtils.subtract2(DecimalUtils.nullToZero(basePrice),
                        DecimalUtils.nullToZero(basePrice)
                                .multiply(new BigDecimal(100).subtract(DecimalUtils.nullToZero(disRate)))
                                .divide(new BigDecimal(100), BusinessConfig.getInstance().getPricePrecision(),
                                        RoundingMode.HALF_UP));
            }
            // The stored discount is the line total, so the caller's count must already be set: 10
            // per unit over 2 serials gives 20.
            selectInfo.setDisRate(DecimalUtils.nullToZero(disRate));
            selectInfo.setDisAmount(DecimalUtils.multiply2(DecimalUtils.nullToZero(disAmount), DecimalUtils.parseSafe(selectInfo.getSelectCounts())));
        } else {
            // Without a customer the sale price is used, and the discount fields are left as they
            // were.
            unitPrice = salePrice;
        }
        // The unit price is stored as a formatted string; the caller recomputes the line totals
        // from it.
        selectInfo.setSelectPrice(BigDecimalUtils.formatPrice(unitPrice));
    }

    /**
     * 判断同一商品下是否已选中相同的序列号
     */
    private boolean checkSerNum(OrderHashMap<Long, ProductSelected> map, SerialNum serialNum, SerialNumDao dao) {
        // Walks every entry, but compares serial texts only on entries with the same inventory id;
        // it does not stop at the first hit and returns true if any serial text is equal.
        boolean exist = false;
        for (Long key : map.keyList()) {
            ProductSelected ps = map.get(key);
            if (ps.getProduct().getId().equals(serialNum.getInvId())) {
                for (ProductSelected.SelectInfo info : ps.getInfoList()) {
                    if (info.getSerialNumList() != null) {
                        for (SerialNum serNum : info.getSerialNumList()) {
                            if (serNum.getSernum().equals(serialNum.getSernum())) {
                                exist = true;
                            }
                        }
                    }
                }
            }
        }
        return exist;
    }

    /**
     * 更新数据与列表
     */
    private void resetProductList() {
        // A fresh list is filled from the map in key order by getCountAmountStr, and
        // MSG_UI_COMPLETE then hands both map and list to the adapter and resumes scanning.
        mProductList = new ArrayList<ProductSelected>();

        String result = getCountAmountStr(true, false);
        Message msg = new Message();
        msg.what = MSG_UI_COMPLETE;
        msg.obj = result;
        mUiHandler.sendMessage(msg);
    }

    /**
     * 重算价格
     */
    private void recountPrice() {
        // Totals only: the summary text is updated, but the adapter is not refreshed and the
        // preview is not restarted.
        String result = getCountAmountStr(false, false);
        Message msg = new Message();
        msg.what = MSG_UI_COMPLETE_RESET_TEXT;
        msg.obj = result;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Used after a line is deleted: the map is rebuilt from mProductList, so it ends up holding
     * exactly the products in that list.
     */
    private void resetProductMap() {
        if (!mSelectedProductMap.isEmpty()) {
            mSelectedProductMap = new OrderHashMap<Long, ProductSelected>();
        }
        String result = getCountAmountStr(false, true);
        Message msg = new Message();
        msg.what = MSG_UI_COMPLETE;
        msg.obj = result;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Three modes: isOnlyMap sums the map and appends each entry to mProductList; isOnlyList sums
     * mProductList and rebuilds the map from it; neither sums the map backwards without touching
     * the list. Each line adds its count, and its amount comes from calculateTax on the tax price
     * or calculateTaxOnRate on the select price, both with the count and the rate.
     */
    private String getCountAmountStr(boolean isOnlyMap, boolean isOnlyList) {
        String amount = "";
        String count = "";
        boolean isCountAmount = false;
        BigDecimal countsB = BigDecimal.ZERO;
        BigDecimal amountB = BigDecimal.ZERO;
        if (isOnlyMap) {
            for (int index = 0; index < mSelectedProductMap.size(); index++) {
                List<Long> mapKeyList = mSelectedProductMap.keyList();
                if (mapKeyList == null || mapKeyList.isEmpty()) {
                    continue;
                }
                Long mapKey = mapKeyList.get(index);
                ProductSelected ps = mSelectedProductMap.get(mapKey);
                List<ProductSelected.SelectInfo> selectInfos = ps.getInfoList();
                if (selectInfos != null) {
                    for (ProductSelected.SelectInfo selectInfo : selectInfos) {
                        // A line counts with whatever its string count parses to; parseSafe is
                        // used so a missing count does not stop the sum.
                        countsB = countsB.add(DecimalUtils.parseSafe(selectInfo.getSelectCounts()));
                        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                            amountB = DecimalUtils.add2(
                                    amountB,
                                    PriceCalculator.calculateTax(
                                            DecimalUtils.nullToZero(selectInfo.getTaxPrice()),
                                            DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                                            DecimalUtils.nullToZero(selectInfo.getDisRate())));
                        } else {
                            amountB = DecimalUtils.add2(
                                    amountB,
                                    PriceCalculator.calculateTaxOnRate(
                                            DecimalUtils.parseSafe(selectInfo.getSelectPrice()),
                                            DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                                            DecimalUtils.nullToZero(selectInfo.getDisRate())));
                        }
                        // Once any line has a positive discount the flag stays set, and the
                        // summary gets the after-discount suffix.
                        isCountAmount = isCountAmount ? true : (DecimalUtils.signum(DecimalUtils.nullToZero(selectInfo.getDisAmount())) > 0);
                    }

                    // Only entries whose line list is non-null are added to the display list.
                    mProductList.add(ps);
                }
            }
        } else if (isOnlyList) {
            if (!mSelectedProductMap.isEmpty()) {
                mSelectedProductMap = new OrderHashMap<Long, ProductSelected>();
            }
            for (int index = 0; index < mProductList.size(); index++) {
                ProductSelected ps = mProductList.get(index);
                List<ProductSelected.SelectInfo> selectInfos = ps.getInfoList();
                if (selectInfos != null) {
                    for (ProductSelected.SelectInfo selectInfo : selectInfos) {
                        countsB = countsB.add(DecimalUtils.parseSafe(selectInfo.getSelectCounts()));
                        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                            amountB = DecimalUtils.add2(
                                    amountB,
                                    PriceCalculator.calculateTax(
                                            DecimalUtils.nullToZero(selectInfo.getTaxPrice()),
                                            DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                                            DecimalUtils.nullToZero(selectInfo.getDisRate())));
                        } else {
                            amountB = DecimalUtils.add2(
                                    amountB,
                                    PriceCalculator.calculateTaxOnRate(
                                            DecimalUtils.parseSafe(selectInfo.getSelectPrice()),
                                            DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                                            DecimalUtils.nullToZero(selectInfo.getDisRate())));
                        }
                        isCountAmount = isCountAmount ? true : (DecimalUtils.signum(DecimalUtils.nullToZero(selectInfo.getDisAmount())) > 0);
                    }

                    // Keyed by the product's inventory id, matching how the scan paths store
                    // entries.
                    mSelectedProductMap.put(ps.getProduct().getId(), ps);
                }
            }
        } else {
            // Sums from the last key to the first, without touching the list or the map.
            for (int index = mSelectedProductMap.size() -
                    1; index >= 0; index--) {
                List<Long> mapKeyList = mSelectedProductMap.keyList();
                if (mapKeyList == null || mapKeyList.isEmpty()) {
                    continue;
                }
                Long mapKey = mapKeyList.get(index);
                ProductSelected ps = mSelectedProductMap.get(mapKey);
                List<ProductSelected.SelectInfo> selectInfos = ps.getInfoList();
                if (selectInfos != null) {
                    for (ProductSelected.SelectInfo selectInfo : selectInfos) {
                        countsB = countsB.add(DecimalUtils.parseSafe(selectInfo.getSelectCounts()));
                        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                            amountB = DecimalUtils.add2(
                                    amountB,
                                    PriceCalculator.calculateTax(
                                            DecimalUtils.nullToZero(selectInfo.getTaxPrice()),
                                            DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                                            DecimalUtils.nullToZero(selectInfo.getDisRate())));
                        } else {
                            amountB = DecimalUtils.add2(
                                    amountB,
                                    PriceCalculator.calculateTaxOnRate(
                                            DecimalUtils.parseSafe(selectInfo.getSelectPrice()),
                                            DecimalUtils.parseSafe(selectInfo.getSelectCounts()),
                                            DecimalUtils.nullToZero(selectInfo.getDisRate())));
                        }

                        isCountAmount = isCountAmount ? true : (DecimalUtils.signum(DecimalUtils.nullToZero(selectInfo.getDisAmount())) > 0);
                    }

                }
            }
        }
        // The summary shows the count and then the amount, each formatted, with the suffix only
        // when a line carries a discount.
        amount = BigDecimalUtils.formatPrice(amountB);
        count = BigDecimalUtils.formatAmount(countsB);
        StringBuilder sb = new StringBuilder();
        sb.append("已录商品:").append(count).append(" 件").append(" 共 ").
                append(amount).append(" 元");
        if (isCountAmount) {
            sb.append("(折后总计)");
        }
        return sb.toString();
    }

    private Handler.Callback mUiHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Error: toast the text, close the dialog through a queued message, then restart
                // the preview after the delay.
                case MSG_UI_ERROR:
                    String error = (String) msg.obj;
                    showToast(error);
                    mUiHandler.sendEmptyMessage(MSG_UI_CLOSE_DIALOG);
                    com.zxing.camera.CameraManager.get().startPreview();
                    restartPreviewAfterDelay(TIME_SCAN_DELAY);
                    break;
                // After a recount the adapter receives the current map and list, the summary is
                // shown and scanning resumes.
                case MSG_UI_COMPLETE:
                    mAdapter.updateData(mSelectedProductMap, mProductList);
                    mUiHandler.sendEmptyMessage(MSG_UI_CLOSE_DIALOG);
                    tv_selected_count.setText((String) msg.obj);
                    com.zxing.camera.CameraManager.get().startPreview();
                    restartPreviewAfterDelay(TIME_SCAN_DELAY);
                    break;
                case MSG_UI_SHOW_DIALOG:
                    if (mWaitingDialog != null) {
                        mWaitingDialog.show();
                    }
                    break;
                case MSG_UI_CLOSE_DIALOG:
                    // mWaitingDialog is assumed non-null here because initView creates it before
                    // any message can be sent.
                    if (mWaitingDialog.isShowing()) {
                        mWaitingDialog.cancel();
                    }
                    break;
                // Offers to create the missing product. Yes opens the creation screen with the
                // barcode, and the preview stays stopped until the result returns; No closes the
                // dialog and resumes scanning.
                case MSG_UI_ADD_INV:
                    mUiHandler.sendEmptyMessage(MSG_UI_CLOSE_DIALOG);
                    final String barcode = (String) msg.obj;
                    if (StringUtil.isNullString(barcode)) {
                        break;
                    }

                    new CustomDialog.Builder(HomeScanActivity.this).setTitle("提示").setMessage("未找到该商品，是否新增？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳转到新增页
                                    Intent intent = new Intent(HomeScanActivity.this, ProductUpdateActivity.class);
                                    intent.putExtra("TYPE", ProductUpdateActivity.TYPE_ADD);
                                    intent.putExtra("barcode", barcode);
                                    // 返回后再处理扫码获得数据
                                    startActivityForResult(intent, REQUEST_NEWPRODUCT);
                                    dialog.cancel();
                                }
                            })
                            .setNeutralButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mWaitingDialog.isShowing()) {
                                        mWaitingDialog.cancel();
                                    }
                                    com.zxing.camera.CameraManager.get().startPreview();
                                    restartPreviewAfterDelay(TIME_SCAN_DELAY);
                                    dialog.cancel();
                                }
                            })
                            .create().show();
                    break;
                // Updates only the summary text; the preview is not restarted.
                case MSG_UI_COMPLETE_RESET_TEXT:
                    mUiHandler.sendEmptyMessage(MSG_UI_CLOSE_DIALOG);
                    tv_selected_count.setText((String) msg.obj);
                    break;
                // Message code 3601 has no named constant here; it queues a full recount on the
                // worker and refreshes the list.
                case 3601:
                    mProcHandler.sendEmptyMessage(MSG_PROC_RECOUNT);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // for these handlers.
            return false;
        }
    };

    private Handler.Callback mProcHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the worker thread, one message at a time, so a decode and a recount never
            // overlap.
            switch (msg.what) {
                case MSG_PROC_DECODE:
                    String result = (String) msg.obj;
                    decodeBarcode(result);
                    break;
                case MSG_PROC_RECOUNT:
                    // The map is taken back from the adapter before summing, so edits made in the
                    // list are counted.
                    mSelectedProductMap = mAdapter.getSelectedMap();
                    resetProductList();
                    break;
                case MSG_PROC_DELETE:
                    resetProductMap();
                    break;
                case MSG_PROC_RECOUNT_PRICE:
                    mSelectedProductMap = mAdapter.getSelectedMap();
                    recountPrice();
                    break;
                default:
                    break;
            }

            return false;
        }

    };

    private void createBill() {
        // A customer is required, and the draft must hold a non-zero total count; lines counted
        // "1" and "0" sum to 1 and pass.
        if (mContack == null) {
            showToast("客户不能为空");
            return;
        }
        boolean isEmpty = false;
        // 循环判断是否为空
        if (mSelectedProductMap == null || mSelectedProductMap.size() == 0) {
            isEmpty = true;
        } else {
            BigDecimal selectCount = BigDecimal.ZERO;
            List<Long> mapKeyList = mSelectedProductMap.keyList();
            for (Long mapKey : mapKeyList) {
                ProductSelected ps = mSelectedProductMap.get(mapKey);
                List<ProductSelected.SelectInfo> selectInfos = ps.getInfoList();
                if (selectInfos != null) {
                    for (ProductSelected.SelectInfo selectInfo : selectInfos) {
                        selectCount = selectCount.add((DecimalUtils.parseSafe(selectInfo.getSelectCounts())));
                    }
                }
            }
            isEmpty = DecimalUtils.signum(selectCount) == 0;
        }
        if (isEmpty) {
            showToast("所选商品不能为空");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, SaleBillEditActivity.class);

        Bundle bundle = new Bundle();
        // pagetype is put on the intent itself while the customer and map go into the bundle;
        // putExtras merges both into the same extras.
        intent.putExtra("pagetype", "scan_add");
        bundle.putSerializable("contack", mContack);
        bundle.putSerializable("productMap", mSelectedProductMap);
        intent.putExtras(bundle);
        // The reply is handled under REQUEST_SCAN_FINISH in onActivityResult.
        startActivityForResult(intent, REQUEST_SCAN_FINISH);
    }

    private void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled reply changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_BU) {
                Bundle bu = data.getExtras();
                mContack = (Contack) bu.getSerializable("selectcustomer");
                if (null != mContack) {
                    // commit writes the customer id synchronously, so the next visit's worker
                    // lookup finds it.
                    SharedPreferences.Editor editor = mShareService.edit();
                    editor.putLong("last_customer_id", mContack.getId());
                    editor.commit();
                    tv_select_contack.setText(mContack.getName());
                    mAdapter.setContact(mContack);
                }
            } else if (requestCode == 10106) {
                // Request codes 10106 and 10107 are passed to the adapter with their data.
                mAdapter.onActivityResult(requestCode, data);
            } else if (requestCode == REQUEST_NEWPRODUCT) {
                String barcode = data.getExtras().getString("barcode");
                if (!StringUtil.isNullString(barcode)) {
                    // Here decodeBarcode is called directly on the main thread rather than through
                    // the worker, and no waiting dialog is shown first.
                    decodeBarcode(barcode);
                }
            } else if (requestCode == 10107) {
                mAdapter.onActivityResult(requestCode, data);
            } else if (requestCode == REQUEST_SCAN_FINISH) {
                boolean hasFinish = data.getExtras().getBoolean("hasFinish", false);
                if (hasFinish) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Quits the worker looper and drops pending messages and callbacks on both handlers before
        // the base class is destroyed.
        if (mProcThread != null) {
            mProcThread.quit();
            mProcThread = null;
        }
        if (mProcHandler != null) {
            mProcHandler.removeCallbacksAndMessages(null);
        }
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same confirmation path as the title back button;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回事件
            billPageOnBackEvent(mAdapter.getSelectedProducts());
            // 返回是否执行默认操作
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void billPageOnBackEvent(List selectedProducts) {
        // An empty selection closes at once with RESULT_CANCELED. Otherwise a confirmation is
        // shown: cancel only dismisses it, and confirm discards the draft and closes with
        // RESULT_CANCELED.
        if (selectedProducts == null || selectedProducts.isEmpty()) {
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        } else {
            // The builder is created once and reused on later back presses, and its title, message
            // and buttons are set again each time.
            if (billOnBackEventBuilder == null) {
                billOnBackEventBuilder = new CustomDialog.Builder(this);
            }
            billOnBackEventBuilder.setTitle(getString(R.string.clean_data_title_tips));
            billOnBackEventBuilder.setMessage(getString(R.string.tip_bill_not_save));
            billOnBackEventBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            billOnBackEventBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent i = new Intent();
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
            });
            billOnBackEventBuilder.create().show();
        }
    }

}
