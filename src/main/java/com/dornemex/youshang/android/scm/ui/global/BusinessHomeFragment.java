/*
 * Runs the home screen of the sales and purchase module. It shows a grid of entry buttons that
 * open order, bill, return, product, customer and supplier screens, and a top banner with sales
 * quantity and amount for a chosen period. onCreateView finds the views, applies user rights to
 * the icons and banner, then creates the sale manager, search filter and fade animation, wires the
 * click handlers and marks the fragment initialised. onResume refreshes the sync-failure icon and
 * reloads the banner for the period at mCurrentDataIndex, and the arrow buttons cycle that index
 * and reload again. Entry clicks go through HomeEntryClickListener, and title bar clicks are
 * forwarded to the hosting HomeActivity.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.report.Report;
import com.dornemex.youshang.android.scm.ui.base.LazyFragment;
import com.dornemex.youshang.android.scm.ui.inventory.ProductHomeActivity;
import com.dornemex.youshang.android.scm.ui.invpo.PurchaseOrderListActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseBillEditActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseBillListActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseSupplierListActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillEditActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillListActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleCustomerListActivity;
import com.dornemex.youshang.android.scm.ui.invso.SaleOrderListActivity;
import com.dornemex.youshang.android.scm.ui.view.HomeEntryButton;
import com.dornemex.youshang.android.scm.ui.view.TitleBar;

/**
 * Serves as the click listener for the two banner arrows and as the title bar listener; the entry
 * buttons use the inner HomeEntryClickListener instead.
 */
public class BusinessHomeFragment extends LazyFragment implements
		View.OnClickListener, TitleBar.OnTitleBarClickListener {

	private static final String TAG = "YS.BusinessHomeFragment";
	/**
	 * Optional callback, notified at the end of each onCreateView unless the build is a test
	 * build.
	 */
	private BusinessHomeListener mOnBusinessHomeListener;

	private TitleBar mTitleBar;
	private HomeEntryButton mHebSaleOrderEntry;// 销货订单
	private HomeEntryButton mHebSaleHistoryEntry;// 销售单
	private HomeEntryButton mHebSaleReturnEntry;// 销售退货单
	private HomeEntryButton mHebPurchaseOrderEntry;// 订货单
	private HomeEntryButton mHebPurchaseHistoryEntry;// 采购单
	private HomeEntryButton mHebPurchaseReturnEntry;// 采购退货单

	private HomeEntryButton mHebProduct;// 商品
	private HomeEntryButton mHebCustomer;// 客户
	private HomeEntryButton mHebSupplier;// 供应商

	/**
	 * Banner views; tv_sale_unit is shown only when the formatted amount carried a unit suffix.
	 */
	private TextView tv_sale_num;
	private TextView tv_sale_price;
	private TextView tv_sale_tag_rmb;
	private TextView tv_date;
	private TextView tv_sale_unit;
	private ImageView iv_arrow_left;
	private ImageView iv_arrow_right;
	private RelativeLayout layout_banner;// 顶部banner区域

	/**
	 * Both are created during onCreateView; mSearchFilter is reused, and its time interval is
	 * overwritten on every banner refresh.
	 */
	private InvSaManager mInvSaBiz;
	private SearchFilter mSearchFilter;
	/**
	 * A single fade-in instance shared by all banner texts when the period changes.
	 */
	private AlphaAnimation alphaAnimation;// 动画效果

	/**
	 * Index into LOAD_DATA_ARR, kept in 0..4 by the arrow handlers; it starts at today and lives
	 * as long as this fragment instance, so a resume reloads the last chosen period.
	 */
	private int mCurrentDataIndex = 0; // 当前加载数据的显示类型
	/**
	 * Set only at the end of onCreateView; banner refreshes before then are ignored because the
	 * filter, manager and views are still null.
	 */
	private boolean mHasInit = false;

	// 时间数据
	private static final int LOAD_TODAY_DATA = 10;
	private static final int LOAD_WEEK_DATA = 11;
	private static final int LOAD_MONTH_DATA = 12;
	private static final int LOAD_SEASON_DATA = 13;
	private static final int LOAD_YEAR_DATA = 14;
	/**
	 * The order of this array is the order the banner arrows cycle through: today, week, month,
	 * season, year.
	 */
	public static final int[] LOAD_DATA_ARR = { LOAD_TODAY_DATA,
			LOAD_WEEK_DATA, LOAD_MONTH_DATA, LOAD_SEASON_DATA, LOAD_YEAR_DATA };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_home, container, false);

		// initView must run first because it finds the buttons and calls checkUserRight, which
		// already updates them; bindEvents relies on the same found views.
		initView(view);
		initBiz();
		setDefaultValues();
		bindEvents();

		mHasInit = true;

		// The listener is told only after all views and state exist.
		if (mOnBusinessHomeListener != null && !YSApplication.isTestBuild()) {
			mOnBusinessHomeListener.onBusinessHomeLoadEnd();
		}

		Logger.info(TAG, "BusinessHomeFragment onCreateView()");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume picks up sync results and data changes made on other screens.
		refreshCloudSyncView();
		refreshBannerInfomation();
	}

	public void setOnBusinessHomeListener(
			BusinessHomeListener onBusinessHomeListener) {
		mOnBusinessHomeListener = onBusinessHomeListener;
	}

	public void refreshCloudSyncView() {
		// Lets outside callers invoke this before the view exists or while detached without
		// touching a null title bar.
		if (mTitleBar != null && isAdded()) {
			int syncFailNum = SynchManager.getSyncFailNumber();
			// Any failed-sync count above zero replaces the sync button with the failure icon.
			if (syncFailNum > 0) {
				mTitleBar.setRightButtonBackground(R.drawable.ic_title_bar_fail);
			} else {
				mTitleBar
						.setRightButtonBackground(R.drawable.ic_title_bar_sync_selector);
			}
		}

	}

	@Override
	protected void initView(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mTitleBar
				.setLeftButtonBackground(R.drawable.ic_title_bar_menu);
		mTitleBar
				.setRightButtonBackground(R.drawable.ic_title_bar_sync_selector);
		mTitleBar.setOnTitleBarClickListener(this);

		mHebSaleOrderEntry = (HomeEntryButton) view
				.findViewById(R.id.heb_sale_order_entry);
		mHebSaleHistoryEntry = (HomeEntryButton) view
				.findViewById(R.id.heb_sale_history_entry);
		mHebSaleReturnEntry = (HomeEntryButton) view
				.findViewById(R.id.heb_sale_return_entry);
		mHebPurchaseOrderEntry = (HomeEntryButton) view
				.findViewById(R.id.heb_purchase_order_entry);
		mHebPurchaseHistoryEntry = (HomeEntryButton) view
				.findViewById(R.id.heb_purchase_history_entry);
		mHebPurchaseReturnEntry = (HomeEntryButton) view
				.findViewById(R.id.heb_purchase_return_entry);

		mHebProduct = (HomeEntryButton) view.findViewById(R.id.heb_product_home);
		mHebCustomer = (HomeEntryButton) view.findViewById(R.id.heb_customer);
		mHebSupplier = (HomeEntryButton) view.findViewById(R.id.heb_supplier);

		layout_banner = (RelativeLayout) view.findViewById(R.id.layout_banner);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Banner height is fixed at 3/8 of the screen width; for example, 1080 px wide gives 1080
		// * 3 / 8 = 405 px.
		layout_banner.getLayoutParams().height = metrics.widthPixels * 3 / 8;

		tv_sale_num = (TextView) view.findViewById(R.id.tv_sale_num);
		tv_sale_price = (TextView) view.findViewById(R.id.tv_sale_price);
		tv_sale_unit = (TextView) findView(view, R.id.txt_unit_wan);
		tv_sale_tag_rmb = (TextView) view.findViewById(R.id.tv_sale_price_rmb);
		tv_date = (TextView) view.findViewById(R.id.tv_date);

		iv_arrow_left = (ImageView) view.findViewById(R.id.iv_arrow_left);
		iv_arrow_right = (ImageView) view.findViewById(R.id.iv_arrow_right);

		// Runs during view creation, so icons and banner visibility match the user's rights before
		// the first draw.
		checkUserRight();// 权限控制

	}

	public void initBiz() {
		// Uses the base class database helper; this manager builds the banner reports.
		mInvSaBiz = new InvSaManager(getDatabaseHelper());
	}

	@Override
	protected void setDefaultValues() {
		mSearchFilter = new SearchFilter();

		// Fades from transparent to opaque over 300 ms and is replayed on the banner texts at each
		// period change.
		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
	}

	@Override
	protected void bindEvents() {
		// One listener instance handles all nine entry buttons by view id.
		HomeEntryClickListener listener = new HomeEntryClickListener();
		mHebSaleOrderEntry.setOnClickListener(listener);
		mHebSaleHistoryEntry.setOnClickListener(listener);
		mHebSaleReturnEntry.setOnClickListener(listener);

		mHebPurchaseOrderEntry.setOnClickListener(listener);
		mHebPurchaseHistoryEntry.setOnClickListener(listener);
		mHebPurchaseReturnEntry.setOnClickListener(listener);

		mHebProduct.setOnClickListener(listener);
		mHebCustomer.setOnClickListener(listener);
		mHebSupplier.setOnClickListener(listener);

		iv_arrow_left.setOnClickListener(this);
		iv_arrow_right.setOnClickListener(this);
	}

	/**
	 * Sets an entry's icon and text colour: active entries get the normal grey text and disabled
	 * ones the light grey, so src should be the matching _n or _d drawable.
	 */
	private void updateDisplay(HomeEntryButton groupView, int src,
			boolean active) {
		groupView.setIconAndTextColor(
				src,
				active ? getResources().getColor(
						R.color.general_text_grey) : getResources().getColor(
						R.color.general_grey_light));

	}

	/**
	 * 权限控制
	 */
	public void checkUserRight() {
		// Each entry is drawn active or greyed from its query right; the greyed look does not
		// block clicks, which check rights again in HomeEntryClickListener.
		if (isAdded()) {
			UserRightManager userRightMgr = UserRightManager.getInstance();
			// On the pro version, an order entry is active only when isRightsDisabled() and the SO
			// or PO query right both hold.
			if(YSApplication.isProVersion()) {
				if (UserRightManager.isRightsDisabled()&&userRightMgr.canQuery("SO")) {
					updateDisplay(mHebSaleOrderEntry,
							R.drawable.home_item_invsa_order_n, true);
				} else {
					updateDisplay(mHebSaleOrderEntry,
							R.drawable.home_item_invsa_order_d, false);
				}
				
				if (UserRightManager.isRightsDisabled()&&userRightMgr.canQuery("PO")) {
					updateDisplay(mHebPurchaseOrderEntry,
							R.drawable.home_item_invpu_order_n, true);
				} else {
					updateDisplay(mHebPurchaseOrderEntry,
							R.drawable.home_item_invpu_order_d, false);
				}
			} else if (YSApplication.isFreeVersion()) {
				updateDisplay(mHebSaleOrderEntry,
						R.drawable.home_item_invsa_order_n, true);
				mHebSaleOrderEntry.setText(R.string.sale);

				updateDisplay(mHebPurchaseOrderEntry,
						R.drawable.home_item_invpu_order_n, true);
				mHebPurchaseOrderEntry.setText(R.string.purchase);

			}

			if (!userRightMgr.canQuery("SA")) {
				updateDisplay(mHebSaleHistoryEntry,
						R.drawable.home_item_invsa_bill_d, false);
			} else {
				updateDisplay(mHebSaleHistoryEntry,
						R.drawable.home_item_invsa_bill_n, true);
			}

			if (!userRightMgr.canQuery("SABACK")) {
				updateDisplay(mHebSaleReturnEntry,
						R.drawable.home_item_invsa_return_d, false);
			} else {
				updateDisplay(mHebSaleReturnEntry,
						R.drawable.home_item_invsa_return_n, true);
			}

			if (!userRightMgr.canQuery("PU")) {
				updateDisplay(mHebPurchaseHistoryEntry,
						R.drawable.home_item_invpu_bill_d, false);
			} else {
				updateDisplay(mHebPurchaseHistoryEntry,
						R.drawable.home_item_invpu_bill_n, true);
			}

			if (!userRightMgr.canQuery("PUBACK")) {
				updateDisplay(mHebPurchaseReturnEntry,
						R.drawable.home_item_invpu_return_d, false);
			} else {
				updateDisplay(mHebPurchaseReturnEntry,
						R.drawable.home_item_invpu_return_n, true);
			}

			if (!userRightMgr.canQuery("INVENTORY")) {
				updateDisplay(mHebProduct, R.drawable.home_item_invpu_goods_d,
						false);
			} else {
				updateDisplay(mHebProduct, R.drawable.home_item_invpu_goods_n,
						true);
			}

			if (!userRightMgr.canQuery("BU")) {
				updateDisplay(mHebCustomer, R.drawable.home_item_invsa_debt_d,
						false);
			} else {
				updateDisplay(mHebCustomer, R.drawable.home_item_invsa_debt_n,
						true);
			}

			if (!userRightMgr.canQuery("PUR")) {
				updateDisplay(mHebSupplier,
						R.drawable.home_item_invpu_supplier_d, false);
			} else {
				updateDisplay(mHebSupplier,
						R.drawable.home_item_invpu_debt_n, true);
			}

			// Banner visibility is worked out last, from the same rights.
			rightOnTopArea();
		}
	}

	/**
	 * bannner部分权限控制
	 */
	private void rightOnTopArea() {
		UserRightManager userRightMgr = UserRightManager.getInstance();
		// 默认都显示出来，后根据权限再隐藏
		tv_sale_num.setVisibility(View.VISIBLE);
		tv_sale_price.setVisibility(View.VISIBLE);
		tv_sale_tag_rmb.setVisibility(View.VISIBLE);
		tv_date.setVisibility(View.VISIBLE);
		iv_arrow_left.setVisibility(View.VISIBLE);
		iv_arrow_right.setVisibility(View.VISIBLE);

		// Counts the banner figures still visible. With SA and SABACK but no OUTAMOUNT right it
		// ends at 1; a missing SA or SABACK right makes both checks hide their figure, so it ends
		// at 0.
		int canShowView = 2; // 可显示的数据项数

		// 销货、退货及金额权限都有时才显示金额
		if ((!userRightMgr.canQuery("SA"))
				|| (!userRightMgr.canQuery("SABACK"))
				|| (!userRightMgr.hasRight("AMOUNT", "OUTAMOUNT"))) {
			tv_sale_price.setVisibility(View.GONE);
			tv_sale_unit.setVisibility(View.GONE);
			tv_sale_tag_rmb.setVisibility(View.GONE);
			canShowView--;
		}
		// 销货、退货权限都有时才显示销货数量
		if ((!userRightMgr.canQuery("SA"))
				|| (!userRightMgr.canQuery("SABACK"))) {
			tv_sale_num.setVisibility(View.GONE);
			canShowView--;
		}

		// 销货数量和金额都不显示的情况下就左右箭头和时间也不显示
		if (canShowView <= 0) {
			tv_date.setVisibility(View.GONE);
			iv_arrow_left.setVisibility(View.GONE);
			iv_arrow_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新bannner数据
	 */
	public void refreshBannerInfomation() {
		// Uses the stored period index; the isAdded guard keeps getString and resources from being
		// used while detached.
		if (isAdded()) {
			refreshBannerInfomation(LOAD_DATA_ARR[mCurrentDataIndex]);
		}
	}

	/**
	 * 刷新bannner数据
	 */
	private void refreshBannerInfomation(int type) {
		// Does nothing until onCreateView has finished, since the filter, manager and views are
		// created there.
		if (mHasInit) {
			// 获取当前日期，并计算出查询数据
			switch (type) {
			// Each case writes the period start and end into the shared filter and sets the label;
			// an unknown type keeps the previous interval and label.
			case LOAD_TODAY_DATA:
				// 当天
				mSearchFilter.setTimeIntervalS(DateUtils.getTodayStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getTodayEnd());
				tv_date.setText(getString(R.string.today));
				break;
			case LOAD_WEEK_DATA:
				// 本周
				mSearchFilter.setTimeIntervalS(DateUtils.getWeekStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getWeekEnd());
				tv_date.setText(getString(R.string.this_week));
				break;
			case LOAD_MONTH_DATA:
				// 本月
				mSearchFilter.setTimeIntervalS(DateUtils.getMonthStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getMonthEnd());
				tv_date.setText(getString(R.string.this_month));
				break;
			case LOAD_SEASON_DATA:
				// 本季度
				mSearchFilter.setTimeIntervalS(DateUtils.getSeasonStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getSeasonEnd());
				tv_date.setText(getString(R.string.this_season));
				break;
			case LOAD_YEAR_DATA:
				// 本年
				mSearchFilter.setTimeIntervalS(DateUtils.getYearStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getYearEnd());
				tv_date.setText(getString(R.string.this_year));
				break;
			default:
				break;
			}

			// 获取查询数据
			Report report = mInvSaBiz.buildReport(mSearchFilter);

			// The report is computed before buildReport returns, from the filter's interval; the
			// quantity text is always set, while its visibility was decided by rightOnTopArea.
			tv_sale_num.setText(getString(R.string.home_sale_num, report.getQty()));

			// 金额显示
			UserRightManager userRightMgr = UserRightManager.getInstance();
			// Rights are checked again here, so the amount stays hidden under the same rule
			// rightOnTopArea used.
			if ((userRightMgr.canQuery("SA"))
					&& (userRightMgr.canQuery("SABACK"))
					&& (userRightMgr.hasRight("AMOUNT", "OUTAMOUNT"))) {

				// 判断是否带单位，有万显示单位
				String amount = DecimalUtils.formatWan(report.getAmount());
				// If the formatted amount carries the 万 unit, the character is stripped from the
				// number and shown by the separate unit view, e.g. "3.5万" becomes "3.5" with the
				// unit visible.
				if(amount.contains("万")) {
					tv_sale_price.setText(amount.replace("万", ""));
					tv_sale_unit.setVisibility(View.VISIBLE);
				} else {
					tv_sale_price.setText(amount);
					tv_sale_unit.setVisibility(View.GONE);
				}
			} else {
				tv_sale_price.setVisibility(View.GONE);
				tv_sale_unit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Left empty: all data is loaded in onCreateView and onResume.
	 */
	@Override
	public void lazyLoad() {
	}

	/**
	 * banner区域左右箭头点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_arrow_right: {
			// Wraps forward: at the last index 4 the index is set to -1, so the increment lands on
			// 0 and year goes back to today.
			if (mCurrentDataIndex == LOAD_DATA_ARR.length - 1) {
				mCurrentDataIndex = -1;
			}
			mCurrentDataIndex++;
			// 数据变化
			tv_sale_price.startAnimation(alphaAnimation);
			// The fades start before the refresh, so the new values appear from transparent; the
			// unit label is animated only while visible.
			if(tv_sale_unit.getVisibility() == View.VISIBLE) {
				tv_sale_unit.startAnimation(alphaAnimation);
			}
			tv_date.startAnimation(alphaAnimation);
			tv_sale_tag_rmb.startAnimation(alphaAnimation);

			refreshBannerInfomation();
			EventTracker.trackPageEvent(getContext(),
					BusinessHomeFragment.class.getSimpleName(), "Click",
					"B_arrow_right");
		}
			break;

		case R.id.iv_arrow_left: {
			// Wraps backward: at index 0 the index is set to 5, so the decrement lands on 4 and
			// today goes back to year.
			if (mCurrentDataIndex == 0) {
				mCurrentDataIndex = LOAD_DATA_ARR.length;
			}
			mCurrentDataIndex--;

			// 数据变化
			tv_sale_price.startAnimation(alphaAnimation);
			if(tv_sale_unit.getVisibility() == View.VISIBLE) {
				tv_sale_unit.startAnimation(alphaAnimation);
			}
			tv_date.startAnimation(alphaAnimation);
			tv_sale_tag_rmb.startAnimation(alphaAnimation);

			refreshBannerInfomation();
			EventTracker.trackPageEvent(getContext(),
					BusinessHomeFragment.class.getSimpleName(), "Click",
					"B_arrow_left");
		}
			break;

		default:
			break;

		}
	}

	@Override
	public void leftClick(View view) {
		// Acts only when hosted by HomeActivity, which handles the menu and cloud sync.
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).onTitleBarLeftImageClick();
			EventTracker.trackPageEvent(getContext(),
					BusinessHomeFragment.class.getSimpleName(), "Click", "Menu");


		}
	}

	@Override
	public void rightClick(View view) {
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).onTitleBarRightImageClick();
			EventTracker.trackPageEvent(getContext(),
					BusinessHomeFragment.class.getSimpleName(), "Click",
					"Sync_Cloud");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each handled entry logs a page click event and checks its right; when the right is missing
	 * it shows a toast and returns, and branches that break reach the single startActivity at the
	 * end.
	 */
	public class HomeEntryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			String trackingLabel = null;
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.heb_sale_order_entry:
				// 销货订单
				trackingLabel = "Sale_Order";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);
				/* 专业版 */
				if(YSApplication.isProVersion()) {
					if (UserRightManager.isRightsDisabled()&&UserRightManager.getInstance().canQuery(
							"SO")) {
						intent.setClass(getContext(),
								SaleOrderListActivity.class);
						EventTracker
								.trackEvent(getContext(), "event_sale_bill_order_history");
						break;
					} else {
						showToast(getString(R.string.no_permisssion_query2,
								"销货订单"));
						return;
					}
				} else {
					/* 免费版 */
					if (YSApplication.isFreeVersion()) {
						if (UserRightManager.getInstance().canAdd(
								"SA")) {
							intent.setClass(getContext(),
									SaleBillEditActivity.class);
							intent.putExtra("pagetype", "add");
							EventTracker
									.trackEvent(getContext(), "event_sale_bill_order_history");
							break;
						} else {
							showToast(getString(R.string.no_permisssion_add2,
									"销货单"));
							return;
						}
					}
				}
				// 其他版本继续进入销货单列表
			case R.id.heb_sale_history_entry:
				// 销货单
				trackingLabel = "Sale";
				// Reached directly from the sale bill entry, or by fall-through from the sale
				// order entry when neither version check matched; in that case both page events
				// are logged and trackingLabel is overwritten.
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);

				if (!UserRightManager.getInstance().canQuery(
						"SA")) {
					showToast(getString(R.string.no_permisssion_query2, "销货单"));
					return;
				}
				intent.setClass(getContext(), SaleBillListActivity.class);
				// The constant goes in under the list's trans-type key; the return entry passes a
				// different value to the same activity, so one list screen serves both.
				intent.putExtra(SaleBillListActivity.KEY_SALE_TRANSTYPE,
						150601L);
				EventTracker
						.trackEvent(getContext(), "event_sale_bill_history");
				break;

			case R.id.heb_sale_return_entry:
				// 销货退货单
				trackingLabel = "Sale_Return";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);

				if (!UserRightManager.getInstance().canQuery(
						"SABACK")) {
					showToast(getString(R.string.no_permisssion_query2,
							"销货退货单"));
					return;
				}
				intent.setClass(getContext(), SaleBillListActivity.class);
				intent.putExtra(SaleBillListActivity.KEY_SALE_TRANSTYPE,
						150602L);
				break;

			case R.id.heb_purchase_order_entry:
				// 订货单
				trackingLabel = "Purchase_Order";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);
				/* 专业版 */
				if(YSApplication.isProVersion()) {
					// The pro version needs isRightsDisabled() and the PO query right for the
					// purchase order list.
					if (UserRightManager.isRightsDisabled()&&UserRightManager.getInstance().canQuery(
							"PO")) {
						intent.setClass(getContext(),
								PurchaseOrderListActivity.class);

					} else {
						showToast(getString(R.string.no_permisssion_query2,
								"购货订单"));
						return;
					}
				} else {
					/* 免费版 */
					if (YSApplication.isFreeVersion()) {
						// The free version opens the purchase bill editor, which requires the PU
						// add right; unlike the sale entry, no pagetype extra is set.
						if (!UserRightManager.getInstance().canAdd(
								"PU")) {
							showToast(getString(R.string.no_permisssion_add2,
									"购货单"));
							return;
						}
						intent.setClass(getContext(),
								PurchaseBillEditActivity.class);
					}
				}
				break;

			case R.id.heb_purchase_history_entry:
				// 采购单
				trackingLabel = "Purchase";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);

				if (!UserRightManager.getInstance().canQuery(
						"PU")) {
					showToast(getString(R.string.no_permisssion_query2, "购货单"));
					return;
				}
				intent.setClass(getContext(), PurchaseBillListActivity.class);
				// The extra key here is a literal string rather than a constant from the list
				// activity.
				intent.putExtra("KEY_TRANS_TYPE",
						150501L);
				EventTracker.trackEvent(getContext(),
						"event_purchase_bill_history");
				break;

			case R.id.heb_purchase_return_entry:
				// 采购退货单
				trackingLabel = "Purchase_Return";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);

				if (!UserRightManager.getInstance().canQuery(
						"PUBACK")) {
					showToast(getString(R.string.no_permisssion_query2,
							"购货退货单"));
					return;
				}
				intent.setClass(getContext(), PurchaseBillListActivity.class);
				intent.putExtra("KEY_TRANS_TYPE",
						150502L);
				break;

			case R.id.heb_product_home:
				// 商品
				trackingLabel = "Product";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);

				if (!UserRightManager.getInstance().canQuery(
						"INVENTORY")) {
					showToast(getString(R.string.no_permisssion_query2,
							getString(R.string.main_bottom_goods_text)));
					return;
				}
				intent.setClass(getContext(), ProductHomeActivity.class);
			break;

			case R.id.heb_customer:
				// 客户
				trackingLabel = "Customer";
				EventTracker.trackPageEvent(getContext(),
						BusinessHomeFragment.class.getSimpleName(), "Click",
						trackingLabel);

				if (!UserRightManager.getInstance().canQuery(
						"BU")) {
					showToast(getString(R.string.no_permisssion_query2, "客户"));
					return;
				}
				intent.setClass(getContext(), SaleCustomerListActivity.class);
				EventTracker
						.trackEvent(getContext(), "medule_sale_customer_debt");
			break;

			case R.id.heb_supplier:
				// 供应商
				EventTracker
						.trackPageEvent(getContext(),
								BusinessHomeFragment.class.getSimpleName(),
								"Click", "SUPPLIER");

				if (!UserRightManager.getInstance().canQuery(
						"PUR")) {
					showToast(getString(R.string.no_permisssion_query2, "供应商"));
					return;
				}
				intent.setClass(getContext(),
						PurchaseSupplierListActivity.class);
				EventTracker.trackEvent(getContext(),
						"medule_purchase_supplier_debt");
				break;
			default:
				// Unknown ids log an error and start nothing.
				Logger.error(TAG, "Invalid request...");
				return;
			}
			// The single launch point for every branch that breaks out of the switch.
			startActivity(intent);
		}
	}
}
