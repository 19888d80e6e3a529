/*
 * Shows a searchable, paged list of inventory products for a chosen storage location, with
 * filtering, barcode scanning, adding and editing. User actions call loadData, which posts a
 * request to the proc handler. There onReflash or onLoadMore queries a page of up to 25 rows,
 * overlays per-location quantities and posts SortModels to the UI handler, which replaces or
 * appends to mSortModelList, the list the adapter displays. When the network is up, a submitted
 * task fetches remote quantities, and fillInventoryQty writes them into the displayed rows.
 * Results from child screens (new, deleted or edited product, scan, photo, filter) patch the list
 * in place or trigger a reload.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LastLocationPrefs;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.location.LocationInventoryDao;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.scanner.ExtendScanner;
import com.dornemex.youshang.android.scm.common.scanner.ScannerRegistry;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.SortModelConverter;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;
import com.dornemex.youshang.android.scm.ui.widget.GuideDialog;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;
import com.dornemex.youshang.android.scm.ui.widget.TitlePopup;
import com.dornemex.youshang.view.sortview.SideBar;
import com.dornemex.youshang.view.sortview.SortModel;
import com.zxing.activity.CaptureActivity;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * 料品基础页面
 */
public class ProductHomeActivity extends BaseListOrmLiteActivity implements
		View.OnClickListener {

	private final String TAG = "YS.ProductHomeActivity";

	/**
	 * Message codes for the UI and proc handlers. 100 and 101 are handled on both: the proc side
	 * queries and the UI side displays. EVENT_UI_UPDATE_PRODUCTIMAGE also appears on both,
	 * carrying an Integer row index on the UI handler and an image path on the proc handler.
	 */
	private static final int EVENT_LOAD_MORE_PAGE = 101;
	private static final int EVENT_REFRESH_FIRST_PAGE = 100;
	private static final int EVENT_PROC_FILL_INVENTORY_QTY = 8;
	private static final int EVENT_UI_REFRESH_LISTVIEW = 9;
	private static final int EVENT_PROC_SYNC_INVENTORY = 7;
	private static final int EVENT_UI_REFRESH_END = 6;
	private static final int EVENT_PROC_GET_PRODUCT_BYCODE = 4;
	public static final int EVENT_UI_REFRESH_PRODUCT_LISTVIEW = 2;
	public static final int EVENT_UI_UPDATE_PRODUCTIMAGE = 5;
	public static final int EVENT_RETURN_SELECT_PRICE = 10;

	public static final String KEY_KEYWORD = "keyword";
	public static final String KEY_ASSIST = "assist";
	public static final String KEY_BAR_CODE = "barCode";

	private static final int TYPE_LOAD_FIRST_PAGE = 1;
	private static final int TYPE_LOAD_OTHER_PAGE = 0;
	/**
	 * A query returning fewer rows than this ends paging. For example, 25 rows keep mCanLoadMore
	 * true, while 24 rows set it false.
	 */
	private static final int DEFAULT_LOAD_PAGE_SIZE = 25; // 每页显示的数量

	/**
	 * Sentinel id for the "all inventory" entry; when it is selected, the per-location quantity
	 * overlay is skipped.
	 */
	public static final long DEFAULT_SELECT_ALL_LOCATION_ID = Long.MAX_VALUE;

	/**
	 * Carried in arg1 of the load request message built by loadData.
	 */
	public static final int VALUE_NOT_NEED_RELOAD = 0;
	public static final int VALUE_NEED_RELOAD = 1;

	public static final int REQUEST_LOCATION = 606;

	private final int REQUEST_NEWPRODUCT = 501;
	private final int REQUEST_TOSCAN = 502;
	private final int REQUEST_PHOTO = 503;
	private final int REQUEST_FILTER = 504;
	private View dividerV;
	private PullToRefreshListView mListView;
	private ImageView scanImg;
	private EditText et_search_box;
	private InventoryAdapter mAdapter;

	private TextView sortDialogTxv;
	private SideBar sideBar;
	private List<SortModel> mSortModelList;

	private ImageView ivClearSearch;

	/**
	 * Adapter index of the row last opened or picked for a photo; the delete, update and image
	 * branches index mSortModelList with it.
	 */
	private int detailPosition = -1;

	/**
	 * Set in onStop and cleared in onResume, so hardware scans are ignored while the screen is not
	 * visible.
	 */
	private boolean isStoped = false;

	private SharedPreferences mPref;

	private TitlePopup mTitlePopup;
	private TextView textTitleLocation;

	private Node mNode;

	/** 存盘位置. */
	private List<Location> mLocationList;

	private Location mCurrentLocation;
	private LocationDao mLocationBiz;

	private LocationInventoryDao mLocationInventoryBiz;

	/**
	 * Static, registered in setDefaultValues and unregistered in onDestroy.
	 */
	private static ExtendScanner.ScanListener mScannerCallback;

	/** 当前列表显示的order类型. */
	private int currOrderType;

	private InventoryBusiness mInventoryBiz;

	/** 是否可以继续加载更多. */
	private boolean mCanLoadMore = true;

	/**
	 * Counts quantity fills whose list redraw was skipped because the list was not idle.
	 */
	private int mRefreshTask;

	/**
	 * Key under which the last chosen location is saved; it is "PRODUCT" here, which also adds the
	 * "all" entry in initLocation.
	 */
	private String mBillType = "PRODUCT";

	/**
	 * Starts at 0, the value of SCROLL_STATE_IDLE, which lets quantity fills post a redraw.
	 */
	private int LISTVIEW_SCROLL_STATE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup steps must run in this order: setDefaultValues needs mLocationBiz from initBiz and
		// the title view and popup from initView, and bindEvents needs the adapter and sidebar
		// that setDefaultValues configures.
		Logger.info(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_home); // 获取布局
		initView(); // 初始化视图
		initBiz(); // 初始化业务操作对象
		setDefaultValues(); // 设置默认值
		bindEvents(); // 绑定view的事件
		loadData(et_search_box.getText().toString().trim(),
				TYPE_LOAD_FIRST_PAGE, false);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void initView() {
		setActionBarTitle(getString(R.string.commodity)); // 这里设置ActionBar的标题

		mListView = (PullToRefreshListView) findViewById(R.id.product_list_lv);
		dividerV = findViewById(R.id.product_list_divider_bottom_view);
		ivClearSearch = (ImageView) findView(R.id.iv_clear);
		scanImg = (ImageView) findViewById(R.id.iv_scan);
		scanImg.setVisibility(View.VISIBLE);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		sortDialogTxv = (TextView) findViewById(R.id.sort_dialog);
		et_search_box = (EditText) findViewById(R.id.et_search_box);
		textTitleLocation = getCenterTextView();
		mTitlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitlePopup.setFocusable(true);

		// Shows the tips dialog once; the flag is written false before the dialog opens, so later
		// launches skip it.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"show_tips_view_product", true)) {

			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			edit.putBoolean("show_tips_view_product", false);
			edit.commit();
			List<Integer> listViews = new ArrayList<Integer>();
			listViews.add(R.layout.view_tips_product);
			GuideDialog guideDialog = new GuideDialog(this, listViews);
			guideDialog.show();
		}
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		mPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		sideBar.setTextView(sortDialogTxv);
		initLocation();

		// Order types 0 to 2 are kept and anything above 2 falls back to 0 (for example, 5 becomes
		// 0). Type 1 is the only one that shows the letter sidebar.
		int pref_order_type = mPref.getInt("pref_product_order_type", 0);
		if (pref_order_type > 2) {
			currOrderType = 0;
		} else {
			currOrderType = pref_order_type;
		}
		if (currOrderType == 1) {
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sideBar.setVisibility(View.GONE);
		}

		// The adapter is given this list instance, so later code mutates it with clear, add and
		// remove instead of reassigning it, then calls notifyDataSetChanged.
		mSortModelList = new ArrayList();
		mAdapter = new InventoryAdapter(this, mPref.getBoolean(
				"product_scanmode_isnopic", false), mPref
				.getBoolean("product_scanmode_isnonumber", true),
				currOrderType, mBillType, mSortModelList);

		mListView.setAdapter(mAdapter);
		// A scanned value is used as a search keyword for a first-page reload, not as a bar code
		// lookup.
		mScannerCallback = new ExtendScanner.ScanListener() {

			@Override
			public void onScanIntent(Intent intent) {
				super.onScanIntent(intent);
			}

			@Override
			public void onScanValue(String value) {

				Logger.debug("onDataRead", "data:" + value);
				super.onScanValue(value);
				if (!isStoped) {

					loadData(value, TYPE_LOAD_FIRST_PAGE,
							false);
				}
			}
		};

		ScannerRegistry.register(mScannerCallback);

	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		ivClearSearch.setOnClickListener(this);
		scanImg.setOnClickListener(this);
		textTitleLocation.setOnClickListener(this);
		mListView.setOnRefreshListener(new PullRefreshListener());
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

				// Cleared before the request so repeated last-item callbacks cannot queue
				// duplicate pages; onLoadMore or onReflash sets it true again only after a full
				// page.
				if (mCanLoadMore) {
					mCanLoadMore = false;

					loadData(et_search_box.getText().toString().trim(),
							TYPE_LOAD_OTHER_PAGE, false);
				}

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List view positions are one ahead of adapter indices, so position 1 maps to row
				// 0; the sidebar adds one back for the same reason.
				detailPosition = position - 1;
				SortModel product = (SortModel) mAdapter
						.getItem(detailPosition);
				Inventory inventory = (Inventory) product.getObj();
				Intent intent = new Intent(ProductHomeActivity.this,
						ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", inventory);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForLetter returns -1 when no row starts with that letter, and the
				// selection is then left unchanged.
				int position = mAdapter.getPositionForLetter(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position + 1);
				}
			}
		});
		et_search_box.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each keystroke reloads the first page. Clearing the box through the clear icon
				// also lands here and reloads the unfiltered list.
				loadData(et_search_box.getText().toString().trim(),
						TYPE_LOAD_FIRST_PAGE, false);

				if (s.length() == 0) {
					ivClearSearch.setVisibility(View.GONE);
				} else {
					ivClearSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mTitlePopup.setOnItemSelectListener(new TitlePopup.OnTitleSelectListener() {
			@Override
			public void onItemSelected(TitlePopup.TitleItem item, int position) {
				// Popup positions match mLocationList indices because initLocation adds the items
				// in list order. Picking the current location again does nothing.
				if (mLocationList != null
						&& mCurrentLocation != mLocationList.get(position)) {
					mCurrentLocation = mLocationList.get(position);
					LastLocationPrefs.saveLastLocation(mCurrentLocation,
							mBillType);
					loadData(et_search_box.getText().toString().trim(),
							TYPE_LOAD_FIRST_PAGE, false);

					textTitleLocation.setText(mCurrentLocation
							.getLocationname());
					SingleToast
							.showText(
									ProductHomeActivity.this,
									getString(R.string.current_select)
											+ mCurrentLocation
													.getLocationname(),
									Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 104 opens the filter screen and 102 adds a product; onOptionsItemSelected
		// switches on these ids.
		MenuItemCompat.setShowAsAction(
				menu.add(100, 104, 0, R.string.filtrate)
						.setIcon(R.drawable.selector_actionbar_filtrate_btn),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(
				menu.add(100, 102, 0, R.string.add).setIcon(
						R.drawable.selector_actionbar_add_btn),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 102) {
			// Adding requires both checkFdbIsNotExpired and the add right on INVENTORY; without
			// the right, only a toast is shown.
			if (checkFdbIsNotExpired()) {
				if (!UserRightManager.getInstance().canAdd("INVENTORY")) {
					showToast(getString(R.string.no_permisssion_add2, "商品"));
				} else {
					Intent i = new Intent(this, ProductUpdateActivity.class);
					i.putExtra("TYPE", 1);
					startActivityForResult(i, REQUEST_NEWPRODUCT);
				}
			}
		} else if (item.getItemId() == 104) {
			Intent i = new Intent(this, ProductFilterActivity.class);
			startActivityForResult(i, REQUEST_FILTER);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:

			et_search_box.setText("");
			break;
		case R.id.iv_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_TOSCAN);
			break;
		case R.id.txt_center:
			mTitlePopup.show(v);
			break;
		}

	}

	private void initLocation() {
		mLocationList = new ArrayList<Location>();

		// The synthetic "all" entry is placed first, so it becomes the fallback selection when no
		// saved location matches.
		if ("PRODUCT".equals(mBillType)) {
			Location allLocation = new Location();
			allLocation.setId(DEFAULT_SELECT_ALL_LOCATION_ID);
			allLocation.setLocationname(getString(R.string.all_inventory));
			mLocationList.add(allLocation);
		}

		// 根据当前的店铺ID进行查询
		List<Location> locations = mLocationBiz.listUsable(YSApplication
				.getServiceId());
		if (locations != null) {
			mLocationList.addAll(locations);
		}

		// Restores the saved location by comparing ids; if no entry matches, the first entry is
		// chosen and saved so the next launch finds it.
		if (mLocationList != null && mLocationList.size() > 0) {
			// 选中之前选过的店铺
			Long lastLocation = LastLocationPrefs
					.loadLastLocation(mBillType);
			for (int i = 0; i < mLocationList.size(); i++) {
				if (lastLocation.equals(mLocationList.get(i).getId())) {
					mCurrentLocation = mLocationList.get(i);
					break;
				}
			}
			if (mCurrentLocation == null) {
				mCurrentLocation = mLocationList.get(0);
				LastLocationPrefs.saveLastLocation(mCurrentLocation,
						mBillType);
			}
			textTitleLocation.setText(mCurrentLocation.getLocationname());
			// Popup items are added in the same order as mLocationList, which the selection
			// listener depends on.
			for (int i = 0; i < mLocationList.size(); i++) {
				TitlePopup.TitleItem item = mTitlePopup.new TitleItem(mLocationList.get(i)
						.getLocationname());
				mTitlePopup.addItem(item);
			}
		}

	}

	private void syncInventory() {
		InventoryApi inventoryapi = (InventoryApi) BizFactory
				.getRemote(BizFactory.BizType.INVENTORY);

		if (inventoryapi != null) {
			// Each accepted response reloads the first page from local data. onComplete posts
			// EVENT_UI_REFRESH_END to stop the pull-to-refresh indicator.
			inventoryapi.downloadBaseData(new BatchListener() {

				@Override
				public void onComplete() {

					getUiHandler().sendEmptyMessage(EVENT_UI_REFRESH_END);
				}

				@Override
				public boolean accept(RemoteResponse response) {

					loadData(et_search_box.getText().toString().trim(),
							TYPE_LOAD_FIRST_PAGE, false);
					return super.accept(response);
				}
			});
		}

	}

	/** 刷新listView. */
	private void refreshListView(boolean scroll2Top) {
		mAdapter.notifyDataSetChanged();
		if (scroll2Top) {
			mListView.setSelection(0);
		}
	}

	volatile static Future task;

	/** 刷新库存数量. */
	private void refreshQty(final String keyword,
			final List<Inventory> inventoryList) {
		// The task handle is static and shared, so a new quantity fetch cancels one still running,
		// including one started by another instance.
		if ((task != null) && !task.isDone()) {
			task.cancel(true);
		}
		task = TaskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				syncInventoryQty(inventoryList);
			}
		});
	}

	private void syncInventoryQty(List<Inventory> inventoryList) {
		// Only onCompleted does work here: it forwards the fid-to-quantity map to the proc handler
		// for fillInventoryQty. The position and count callbacks return 0.
		SynchManager.SilientScheduler scheduler = new SynchManager.SilientScheduler() {

			@Override
			public void onCompleted(Map<String, String> map) {

				getProcHandler().sendMessage(
						getProcHandler().obtainMessage(
								EVENT_PROC_FILL_INVENTORY_QTY, map));
			}

			@Override
			public long getItemIdAtPosition(int position) {
				return 0;
			}

			@Override
			public int getCount() {
				return 0;
			}
		};
		SynchManager.synchInventoryQty(scheduler, inventoryList,
				mCurrentLocation, null);
	}

	/** 填充数量到sortmodelList中. */
	private void fillInventoryQty(Map<String, String> mapIdAndNumber) {
		// Each map key is a fid as text and each value a decimal quantity. Every row whose fid,
		// turned into text, equals the key gets that quantity. A value that is not a valid decimal
		// is caught, and that row keeps its old quantity. This changes the Inventory objects the
		// adapter shows, so a redraw is still needed.
		if (mapIdAndNumber != null) {
			Iterator<Map.Entry<String, String>> newEntryIterator = mapIdAndNumber
					.entrySet().iterator();
			while (newEntryIterator.hasNext()) {
				Map.Entry<String, String> entry = newEntryIterator.next();
				String fid = entry.getKey();

				if (fid == null) {
					continue;
				}
				if (mSortModelList != null) {
					for (int i = 0; i < mSortModelList.size(); i++) {
						if (mSortModelList.get(i) == null
								|| mSortModelList.get(i).getObj() == null) {
							continue;
						}
						Inventory inventory = (Inventory) mSortModelList.get(i)
								.getObj();

						if (fid.equals(inventory.getFid() + "")) {

							try {
								inventory.setQty(new BigDecimal(entry
										.getValue()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {

		switch (msg.what) {
		// Replaces the list like a first page, but leaves the pull-to-refresh indicator running;
		// the bar code lookup uses this code.
		case EVENT_UI_REFRESH_PRODUCT_LISTVIEW:
			List productList = (List) msg.obj;
			mSortModelList.clear();
			mSortModelList.addAll(productList);
			// Scrolls to the top only when arg2 is 1. Messages built by onReflash and onLoadMore
			// leave arg2 at 0, so those updates keep the scroll position.
			refreshListView(msg.arg2 == 1 ? true : false);
			showOrHideDivider();
			break;
		case EVENT_REFRESH_FIRST_PAGE:
			List data = (List) msg.obj;
			mSortModelList.clear();
			mSortModelList.addAll(data);
			refreshListView(msg.arg2 == 1 ? true : false);
			mListView.onRefreshComplete();
			showOrHideDivider();
			break;

		// Appends the next page, then ends the refresh indicator and updates the divider.
		case EVENT_LOAD_MORE_PAGE:
			List productList2 = (List) msg.obj;
			mSortModelList.addAll(productList2);
			refreshListView(msg.arg2 == 1 ? true : false);
			mListView.onRefreshComplete();
			showOrHideDivider();
			break;
		case EVENT_UI_REFRESH_END:
			mListView.onRefreshComplete();
			break;

		// The Integer in msg.obj becomes detailPosition before the picture screen opens, so the
		// REQUEST_PHOTO result can later update that row.
		case EVENT_UI_UPDATE_PRODUCTIMAGE:
			Intent intent = new Intent(getContext(), ProductPictureActivity.class);
			intent.putExtra("from", "PRODUCT_EDIT");
			intent.putExtra("title", "商品图片");
			intent.putExtra("path", StoragePaths.getCommodityImagePath());
			detailPosition = (Integer) msg.obj;
			startActivityForResult(intent, REQUEST_PHOTO);
			break;
		case EVENT_UI_REFRESH_LISTVIEW:
			refreshListView(false);
			break;
		default:
			break;
		}
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		String data;
		switch (msg.what) {
		case EVENT_REFRESH_FIRST_PAGE:
			onReflash((Map) msg.obj);
			break;

		case EVENT_LOAD_MORE_PAGE:
			onLoadMore((Map) msg.obj, mSortModelList.size());
			break;
		case EVENT_PROC_SYNC_INVENTORY:
			syncInventory();
			break;
		case EVENT_PROC_FILL_INVENTORY_QTY:
			fillInventoryQty((Map<String, String>) msg.obj);
			// A redraw is posted only while the scroll state is idle; otherwise the fill is
			// counted in mRefreshTask and the values appear on the next redraw.
			if (LISTVIEW_SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				getUiHandler().sendEmptyMessage(EVENT_UI_REFRESH_LISTVIEW);
			} else {
				mRefreshTask++;
			}
			break;
		case EVENT_PROC_GET_PRODUCT_BYCODE:
			try {
				data = (String) msg.obj;
				List<Inventory> products = new ArrayList();

				// The bar code lookup yields at most one row. No match sends an empty list, which
				// clears the display. Either is short of a page, so paging stops as after a short
				// first page.
				Inventory product = mInventoryBiz.findByBarCode(data);
				if (product != null) {
					products.add(product);
				}
				mCanLoadMore = false;

				SoftReference<List<Inventory>> softReference = new SoftReference<List<Inventory>>(
						products);
				List<SortModel> sortModels = (List<SortModel>) SortModelConverter
						.toSortModelsFromRef(softReference).get();
				getUiHandler().sendMessage(
						getUiHandler().obtainMessage(
								EVENT_UI_REFRESH_PRODUCT_LISTVIEW, sortModels));
			} catch (YSException e) {
				e.printStackTrace();
				// Only the cause of the exception is reported; the list is not updated for this
				// scan.
				ErrorReporter.reportError(e.getCause());
			}
			break;
		// Writes the new image path into the row chosen earlier, stores it through updateImage,
		// then redraws. The row is updated in memory even if storing fails.
		case EVENT_UI_UPDATE_PRODUCTIMAGE:
			SortModel sortModel = mSortModelList.get(detailPosition);
			Inventory inventory = (Inventory) sortModel.getObj();
			data = (String) msg.obj;
			inventory.setImage(data);
			try {
				mInventoryBiz.updateImage(inventory.getId(), (String) msg.obj);
			} catch (YSException e) {
				Logger.info(TAG, e.getMessage(), e.getCause());
				ErrorReporter.reportError(e.getCause());
			}
			getUiHandler().sendEmptyMessage(EVENT_UI_REFRESH_LISTVIEW);
			break;

		default:
			break;
		}
		return super.procHandlerCallback(msg);
	}

	public ArrayList<String> getAssistList(Map<String, String> params) {
		ArrayList<String> assistList = new ArrayList<String>();
		// Splits the comma-joined assist names and drops empty parts. For example, "a,,b" gives
		// [a, b], and a missing or empty value gives an empty list.
		if (params != null) {
			String assist = params.get(KEY_ASSIST);
			if (!TextUtils.isEmpty(assist)) {
				String[] split = assist.split(",");
				if (split.length > 0) {
					for (int i = 0; i < split.length; i++) {
						if (!TextUtils.isEmpty(split[i])) {
							assistList.add(split[i]);
						}
					}
				}
			}
		}
		return assistList;
	}

	private void loadData(String keyword, int loadType, boolean needSyncData) {
		this.loadData(keyword, loadType, needSyncData, VALUE_NOT_NEED_RELOAD);
	}

	/**
	 * 加载商品数据.
	 *
	 * @param keyword
	 * @param loadType
	 * @param needSyncData
	 * @param needReload
	 *            是否需要重新加载列表. 从别的Activity返回到该activity时等需要重新刷新.
	 */
	private void loadData(String keyword, int loadType, boolean needSyncData,
			int needReload) {
		// The query right is checked first. Without it, no load or sync is queued and the list
		// keeps its current contents.
		if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
			showToast(getString(R.string.no_permisssion_query2,
					getString(R.string.main_bottom_goods_text)));
		} else if (needSyncData) {
			// A sync does not query directly: syncInventory's listener reloads the first page for
			// each accepted response.
			getProcHandler().sendEmptyMessage(EVENT_PROC_SYNC_INVENTORY);
		} else {
			Map param = new HashMap();
			// An empty keyword is left out of the map, so the query receives null and is not
			// filtered by keyword.
			if (!TextUtils.isEmpty(keyword)) {
				param.put(KEY_KEYWORD, keyword);
			}

			if (mNode != null) {
				param.put(KEY_ASSIST,
						InventrySaHelper.joinNodeNames(mNode));
			}

			// arg2 carries the load type and arg1 the reload flag. The type also decides whether
			// the proc handler replaces the list or appends to it.
			Message msg = new Message();
			msg.obj = param;
			msg.arg1 = needReload;
			msg.arg2 = loadType;

			if (loadType == TYPE_LOAD_FIRST_PAGE) {
				msg.what = EVENT_REFRESH_FIRST_PAGE;
			} else {
				msg.what = EVENT_LOAD_MORE_PAGE;
			}

			getProcHandler().sendMessage(msg);
		}
	}

	private void onReflash(Map<String, String> params) {
		try {

			// A first page always starts at offset 0 and asks for DEFAULT_LOAD_PAGE_SIZE rows.
			SoftReference data = (SoftReference) mInventoryBiz.queryPage(
					params.get(KEY_KEYWORD), currOrderType,
					getAssistList(params), 0L, DEFAULT_LOAD_PAGE_SIZE);

			List<Inventory> list = (List<Inventory>) data.get();

			// For a real location, quantities stored for that location replace the row quantities
			// before display; the "all" entry keeps the queried ones.
			if (mCurrentLocation != null
					&& mCurrentLocation.getId() != null
					&& mCurrentLocation.getId().longValue() != DEFAULT_SELECT_ALL_LOCATION_ID) {
				mLocationInventoryBiz.refreshInventoryQty(list,
						String.valueOf(mCurrentLocation.getId()));
			}
			// For example, 25 rows allow another page and 7 rows stop paging until the next
			// first-page load.
			if (list.size() < DEFAULT_LOAD_PAGE_SIZE) {
				mCanLoadMore = false;
			} else {
				mCanLoadMore = true;
			}

			Message msg = getUiHandler().obtainMessage();
			msg.what = EVENT_REFRESH_FIRST_PAGE;
			msg.obj = SortModelConverter.toInventorySortModels(list);
			getUiHandler().sendMessage(msg);

			// Remote quantities are fetched only for a non-empty page and only when a network
			// connection is reported.
			if (list.size() > 0) {

				if (NetworkUtils.isNetworkConnected(getContext())) {
					refreshQty(null, list);
				}
			}
		} catch (YSException e) {
			e.printStackTrace();
		}

	}

	private void onLoadMore(Map<String, String> params, int offset) {
		try {

			// The offset is the count of rows already shown. After one full page it is 25, so this
			// request asks for rows 25 to 49.
			SoftReference data = (SoftReference) mInventoryBiz.queryPage(
					params.get(KEY_KEYWORD), currOrderType,
					getAssistList(params), offset, DEFAULT_LOAD_PAGE_SIZE);
			List<Inventory> list = (List<Inventory>) data.get();

			if (mCurrentLocation != null
					&& mCurrentLocation.getId() != null
					&& mCurrentLocation.getId().longValue() != DEFAULT_SELECT_ALL_LOCATION_ID) {
				mLocationInventoryBiz.refreshInventoryQty(list,
						String.valueOf(mCurrentLocation.getId()));
			}

			// An empty or null page posts nothing, and mCanLoadMore stays false from
			// onLastItemVisible, so paging stops.
			if (list != null && list.size() > 0) {
				if (list.size() < DEFAULT_LOAD_PAGE_SIZE) {
					mCanLoadMore = false;
				} else {
					mCanLoadMore = true;
				}
				Message msg = getUiHandler().obtainMessage();
				msg.what = EVENT_LOAD_MORE_PAGE;
				msg.obj = SortModelConverter.toInventorySortModels(list);
				getUiHandler().sendMessage(msg);

				if (NetworkUtils.isNetworkConnected(getContext())) {

					refreshQty(null, list);
				}
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
	}

	private void showOrHideDivider() {
		if (mSortModelList.size() == 0) {
			dividerV.setVisibility(View.GONE);
		} else {
			dividerV.setVisibility(View.VISIBLE);
		}
	}

	private void initBiz() {
		mLocationBiz = new LocationDao(getHelper());
		mLocationInventoryBiz = new LocationInventoryDao(getHelper());
		mInventoryBiz = new InventoryBusiness(getHelper());
	}

	@Override
	public void onResume() {
		Logger.info(TAG, "onResume");
		isStoped = false;

		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Logger.info(TAG, "onActivityResult");
		// Result codes 601 (deleted) and 602 (edited) are tested before the scan, photo and filter
		// request codes, so they take precedence for every request except a new product.
		if (resultCode == RESULT_OK || (resultCode == 601)
				|| (resultCode == 602)) {
			// A newly added product is inserted at index 0 without requerying, so it appears at
			// the top whatever sort order is set.
			if (requestCode == REQUEST_NEWPRODUCT) {
				Bundle extras = data.getExtras();
				Inventory dbProduct = (Inventory) extras
						.getSerializable("product");
				if (dbProduct != null) {
					mSortModelList.add(0, SortModelConverter
							.toInventorySortModel(dbProduct));
					refreshListView(false);
					showOrHideDivider();
				}
			} else if (resultCode == 601) {

				// Removes the row opened from the detail screen, using the index saved in the item
				// click listener.
				mSortModelList.remove(detailPosition);
				refreshListView(false);
				showOrHideDivider();

			} else if (resultCode == 602) {
				SortModel sortModel = null;
				// Replaces the row's Inventory with the edited one returned by the detail screen,
				// if detailPosition is still within the list.
				if (mSortModelList != null
						&& mSortModelList.size() > detailPosition) {
					Bundle extras = data.getExtras();
					Object product = extras.get("product");

					sortModel = mSortModelList.get(detailPosition);
					sortModel.setObj(product);
				}

				refreshListView(false);
			} else if (requestCode == REQUEST_TOSCAN) {
				// The scanner screen returns the code under "RESULT"; the lookup runs on the proc
				// handler and shows at most one product.
				String barCode = data.getStringExtra("RESULT");
				Message msg = new Message();
				msg.what = EVENT_PROC_GET_PRODUCT_BYCODE;
				msg.obj = barCode;
				getProcHandler().sendMessage(msg);

			} else if (requestCode == REQUEST_PHOTO) {
				// The image path goes to the proc handler, which applies it to the row at
				// detailPosition.
				String path = data.getStringExtra("path");
				Message msg = new Message();
				msg.what = EVENT_UI_UPDATE_PRODUCTIMAGE;
				msg.obj = path;
				getProcHandler().sendMessage(msg);

			} else if (requestCode == REQUEST_FILTER) {

				// 处理筛选器的数据返回

				mAdapter.setHideNumber(mPref.getBoolean(
						"product_scanmode_isnonumber", true));
				mAdapter.setHideImage(mPref.getBoolean(
						"product_scanmode_isnopic", false));

				int pref_order_type = mPref.getInt(
						"pref_product_order_type", 0);
				// The same clamp as in setDefaultValues: values above 2 become 0.
				if (pref_order_type > 2) {
					currOrderType = 0;
				} else {
					currOrderType = pref_order_type;
				}

				mAdapter.setSortMode(currOrderType);
				// This reads the raw preference, but for value 1 it agrees with currOrderType,
				// since 1 is within the kept range.
				if (mPref.getInt("pref_product_order_type", 0) == 1) {
					sideBar.setVisibility(View.VISIBLE);
				} else {
					sideBar.setVisibility(View.GONE);
				}

				// The returned node supplies the assist names that loadData joins into the query,
				// and KEY_NEED_RELOAD_ADAPTER becomes arg1 of the request.
				if (data != null) {
					mNode = (Node) data.getSerializableExtra("KEY_NODE");
					loadData(et_search_box.getText().toString().trim(),
							TYPE_LOAD_FIRST_PAGE, false,
							data.getIntExtra("KEY_NEED_RELOAD_ADAPTER",
									VALUE_NOT_NEED_RELOAD));
				}

			}
		}
	}

	class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// Only a pull from the top starts a remote sync followed by a reload; other pull modes
			// do nothing here.
			if (refreshView.getCurrentMode().compareTo(
					PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
				loadData(et_search_box.getText().toString().trim(),
						TYPE_LOAD_FIRST_PAGE, true);
			}
		}

	}

	@Override
	public void onPause() {
		Logger.info(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.info(TAG, "onStop");
		// Set before the superclass call, so scans arriving from here on are ignored.
		isStoped = true;
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		Logger.info(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy");
		// Removes the static callback from the registry; otherwise scans would still reach this
		// destroyed screen.
		ScannerRegistry.unregister(mScannerCallback);
		super.onDestroy();
	}

}
