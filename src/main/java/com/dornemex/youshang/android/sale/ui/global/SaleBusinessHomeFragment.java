/*
 * Home screen of the sale app. A banner shows sales quantity and amount for a chosen period
 * (today, week, month, season or year), and entry buttons open the billing, bill history, product,
 * member and fund screens or start a handover that logs the user out. onCreateView runs initView,
 * initBiz, setDefaultValues and bindEvents in that order, then sets mHasInit and notifies the
 * listener. onResume refreshes the sync icon and the banner. The arrow buttons step
 * mCurrentDataIndex through LOAD_DATA_ARR with wraparound, and UserRightManager rights decide
 * which banner figures are shown.
 */
package com.dornemex.youshang.android.sale.ui.global;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingPortraitActivity;
import com.dornemex.youshang.android.sale.ui.billing.SaleCategoryAndProductFragmentActivity;
import com.dornemex.youshang.android.sale.ui.fund.SaleFundListFragmentActivity;
import com.dornemex.youshang.android.sale.ui.handover.HandOverDialogView;
import com.dornemex.youshang.android.sale.ui.invsa.SaleBillListFragmentActivity;
import com.dornemex.youshang.android.sale.ui.member.SaleMemberListFragmentActivity;
import com.dornemex.youshang.android.sale.ui.pay.SettlementState;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.RequestUtil;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.report.Report;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.base.LazyFragment;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.global.BusinessHomeListener;
import com.dornemex.youshang.android.scm.ui.view.HomeEntryButton;

import java.sql.SQLException;

public class SaleBusinessHomeFragment extends LazyFragment implements
		View.OnClickListener {

	private static final String TAG = "YS.SaleBusinessHomeFragment";

	/**
	 * Period ids: refreshBannerInfomation(int) switches on these values, so each id needs a
	 * matching case there.
	 */
	private static final int LOAD_TODAY_DATA = 10;
	private static final int LOAD_WEEK_DATA = 11;
	private static final int LOAD_MONTH_DATA = 12;
	private static final int LOAD_SEASON_DATA = 13;
	private static final int LOAD_YEAR_DATA = 14;

	/**
	 * The array order is the arrow order: the right arrow steps today, week, month, season, year
	 * and then wraps back to today.
	 */
	public static final int[] LOAD_DATA_ARR = { LOAD_TODAY_DATA,
			LOAD_WEEK_DATA, LOAD_MONTH_DATA, LOAD_SEASON_DATA, LOAD_YEAR_DATA };

	/**
	 * Index into LOAD_DATA_ARR, kept in 0..length-1 by the wrapping in onClick; 0 makes the banner
	 * start on today.
	 */
	private int mCurrentDataIndex = 0;

	private InvSaManager mInvSaBiz;

	private SearchFilter mSearchFilter;

	/**
	 * The banner refresh does nothing until this is true, because mSearchFilter and mInvSaBiz only
	 * exist after initBiz and setDefaultValues.
	 */
	private boolean mHasInit = false;

	private HomeEntryButton btn_sale_billing;

	private HomeEntryButton btn_sale_history;

	private HomeEntryButton btn_sale_product;

	private HomeEntryButton btn_sale_member;

	private HomeEntryButton btn_sale_fund;

	private HomeEntryButton btn_sale_handover;

	private RelativeLayout layout_banner;

	private TextView tv_sale_num;

	private TextView tv_sale_price;

	/**
	 * One 300 ms fade-in, created in setDefaultValues and shared by every banner view that
	 * animates on an arrow tap.
	 */
	private AlphaAnimation alphaAnimation;

	private ImageView iv_arrow_left;

	private ImageView iv_arrow_right;

	private TextView tv_sale_unit;

	private ImageView iv_left_menu;

	private ImageView iv_sync;

	private TextView tv_date;

	private BusinessHomeListener mOnBusinessHomeListener;

	private TextView tv_sync_progress;

	private TextView tv_sale_tag_rmb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_sale_business_home,
				container, false);

		// bindEvents needs the views that initView finds, and mHasInit is set only after the
		// manager and filter are built.
		initView(parent);
		initBiz();
		setDefaultValues();
		bindEvents();

		mHasInit = true;
		// The listener is told only after mHasInit is set, so a banner refresh triggered from it
		// is not skipped.
		if (null != mOnBusinessHomeListener)
			mOnBusinessHomeListener.onBusinessHomeLoadEnd();

		return parent;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so the banner is reloaded for the current period each
		// time the fragment comes back.
		refreshCloudSyncView();
		refreshBannerInfomation();
	}

	public void setOnBusinessHomeListener(
			BusinessHomeListener onBusinessHomeListener) {
		mOnBusinessHomeListener = onBusinessHomeListener;
	}

	public void refreshCloudSyncView() {
		// Guarded because this public method can be called before the view exists or after the
		// fragment is detached; any failed sync count above 0 shows the failure icon.
		if (null != iv_sync && isAdded()) {
			if (SynchManager.getSyncFailNumber() > 0) {
				iv_sync.setImageResource(R.drawable.ic_title_bar_fail);
			} else {
				iv_sync.setImageResource(R.drawable.ic_title_bar_sync_selector);
			}
		}
	}

	@Override
	protected void initView(View v) {
		iv_left_menu = (ImageView) findView(v, R.id.img_menu);
		iv_sync = (ImageView) findView(v, R.id.img_sync);

		tv_sync_progress = (TextView) findView(v, R.id.tv_sync_progress);

		btn_sale_billing = (HomeEntryButton) v.findViewById(R.id.btn_sale_billing);
		btn_sale_history = (HomeEntryButton) v.findViewById(R.id.btn_sale_history);
		btn_sale_product = (HomeEntryButton) v.findViewById(R.id.btn_sale_product);
		btn_sale_member = (HomeEntryButton) v.findViewById(R.id.btn_sale_member);
		btn_sale_fund = (HomeEntryButton) v.findViewById(R.id.btn_sale_fund);
		btn_sale_handover = (HomeEntryButton) v.findViewById(R.id.btn_sale_handover);

		layout_banner = (RelativeLayout) v.findViewById(R.id.layout_banner);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = layout_banner.getLayoutParams();
		// Banner height is 3/8 of the screen width, e.g. 1080 px wide gives 1080 * 3 / 8 = 405 px.
		params.height = dm.widthPixels * 3 / 8;

		tv_sale_num = (TextView) v.findViewById(R.id.tv_sale_num);

		tv_sale_price = (TextView) v.findViewById(R.id.tv_sale_price);
		tv_sale_unit = (TextView) findView(v, R.id.txt_unit_wan);
		tv_sale_tag_rmb = (TextView) v.findViewById(R.id.tv_sale_price_rmb);

		tv_date = (TextView) v.findViewById(R.id.tv_date);
		iv_arrow_left = (ImageView) v.findViewById(R.id.iv_arrow_left);
		iv_arrow_right = (ImageView) v.findViewById(R.id.iv_arrow_right);

		// Runs last, after every banner view it toggles has been found.
		checkUserRight();
	}

	public void initBiz() {
		mInvSaBiz = new InvSaManager(getDatabaseHelper());
	}

	@Override
	protected void setDefaultValues() {
		mSearchFilter = new SearchFilter();

		alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(300);
	}

	@Override
	protected void bindEvents() {
		btn_sale_billing.setOnClickListener(this);
		btn_sale_history.setOnClickListener(this);
		btn_sale_product.setOnClickListener(this);
		btn_sale_member.setOnClickListener(this);
		btn_sale_fund.setOnClickListener(this);
		btn_sale_handover.setOnClickListener(this);
		iv_arrow_left.setOnClickListener(this);
		iv_arrow_right.setOnClickListener(this);
		iv_left_menu.setOnClickListener(this);
		iv_sync.setOnClickListener(this);
	}

	public void checkUserRight() {
		if (isAdded()) {
			rightOnTopArea();
		}
	}

	private void rightOnTopArea() {
		// Every figure is made visible first and then hidden per right, so a fresh call reflects
		// the current rights rather than an earlier state.
		UserRightManager urm = UserRightManager.getInstance();
		// 汇总数据查看
		tv_sale_num.setVisibility(View.VISIBLE);
		tv_sale_price.setVisibility(View.VISIBLE);
		tv_sale_tag_rmb.setVisibility(View.VISIBLE);
		tv_date.setVisibility(View.VISIBLE);
		iv_arrow_left.setVisibility(View.VISIBLE);
		iv_arrow_right.setVisibility(View.VISIBLE);

		// Counts the summary figures still shown. Without AMOUNT/OUTAMOUNT but with both queries,
		// the count becomes 1 and only the quantity shows; without SA query both blocks fire, 2
		// becomes 1 then 0.
		int textViewCount = 2;
		// 金额
		if (!urm.canQuery("SA") || !urm.canQuery("SABACK")
				|| !urm.hasRight("AMOUNT", "OUTAMOUNT")) {
			tv_sale_price.setVisibility(View.GONE);
			tv_sale_unit.setVisibility(View.GONE);
			tv_sale_tag_rmb.setVisibility(View.GONE);
			textViewCount = 1;
		}
		// 件数
		if (!urm.canQuery("SA") || !urm.canQuery("SABACK")) {
			tv_sale_num.setVisibility(View.GONE);
			textViewCount -= 1;
		}
		// 全部没有权限
		if (textViewCount <= 0) {
			tv_date.setVisibility(View.GONE);
			iv_arrow_left.setVisibility(View.GONE);
			iv_arrow_right.setVisibility(View.GONE);
		}
	}

	public void refreshBannerInfomation() {
		if (isAdded()) {
			// Maps the current index to its period id, e.g. index 2 gives LOAD_MONTH_DATA.
			refreshBannerInfomation(LOAD_DATA_ARR[mCurrentDataIndex]);
		}
	}

	private void refreshBannerInfomation(final int nDataId) {
		// Calls that arrive before onCreateView finishes are dropped.
		if (mHasInit) {
			switch (nDataId) {
			case LOAD_TODAY_DATA:
				mSearchFilter.setTimeIntervalS(DateUtils.getTodayStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getTodayEnd());
				tv_date.setText(getString(R.string.today));
				break;
			case LOAD_WEEK_DATA:
				mSearchFilter.setTimeIntervalS(DateUtils.getWeekStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getWeekEnd());
				tv_date.setText(getString(R.string.this_week));
				break;
			case LOAD_MONTH_DATA:
				mSearchFilter.setTimeIntervalS(DateUtils.getMonthStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getMonthEnd());
				tv_date.setText(getString(R.string.this_month));
				break;
			case LOAD_SEASON_DATA:
				mSearchFilter.setTimeIntervalS(DateUtils.getSeasonStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getSeasonEnd());
				tv_date.setText(getString(R.string.this_season));
				break;
			case LOAD_YEAR_DATA:
				mSearchFilter.setTimeIntervalS(DateUtils.getYearStart());
				mSearchFilter.setTimeIntervalE(DateUtils.getYearEnd());
				tv_date.setText(getString(R.string.this_year));
				break;

			default:
				break;
			}
			// The report query runs synchronously on the calling thread; it is reached from
			// onResume and onClick.
			Report report = mInvSaBiz.buildReport(mSearchFilter);

			// Quantity text is written even when the view is hidden, so it is already current if
			// the rights change.
			tv_sale_num.setText(getString(R.string.home_sale_num,
					report.getQty()));
			UserRightManager urm = UserRightManager.getInstance();
			// Same right test as rightOnTopArea, repeated on each refresh so the amount is never
			// filled in for a user who lacks the right.
			if (urm.canQuery("SA") && urm.canQuery("SABACK")
					&& urm.hasRight("AMOUNT", "OUTAMOUNT")) {
				String strAmount = DecimalUtils.formatWan(report.getAmount());
				// the "万" (ten thousand) unit is shown in its own view
				if (strAmount.contains("万")) {
					strAmount = strAmount.replace("万", "");

					tv_sale_price.setText(strAmount);
					tv_sale_unit.setVisibility(View.VISIBLE);
				} else {

					tv_sale_price.setText(strAmount);
					// With no unit suffix in the formatted text, the unit view is hidden so it
					// does not sit beside a plain amount.
					tv_sale_unit.setVisibility(View.GONE);
				}

			} else {
				tv_sale_price.setVisibility(View.GONE);
				tv_sale_unit.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void lazyLoad() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_right:
			// At the last index (4, year) the index is set to -1, so the increment below lands on
			// 0, today.
			if (mCurrentDataIndex == LOAD_DATA_ARR.length - 1) {
				mCurrentDataIndex = -1;
			}
			mCurrentDataIndex++;
			tv_sale_price.startAnimation(alphaAnimation);
			// The unit is animated only when visible, since it is hidden for amounts without the
			// suffix.
			if (tv_sale_unit.getVisibility() == View.VISIBLE) {
				tv_sale_unit.startAnimation(alphaAnimation);
			}
			tv_date.startAnimation(alphaAnimation);
			tv_sale_tag_rmb.startAnimation(alphaAnimation);
			// Reloads the banner for the new index after the fade starts.
			refreshBannerInfomation();
			break;
		case R.id.iv_arrow_left:
			// At index 0 the index is set to the array length, 5, so the decrement lands on 4,
			// year.
			if (mCurrentDataIndex == 0) {
				mCurrentDataIndex = LOAD_DATA_ARR.length;
			}
			mCurrentDataIndex--;
			tv_sale_price.startAnimation(alphaAnimation);
			if (tv_sale_unit.getVisibility() == View.VISIBLE) {
				tv_sale_unit.startAnimation(alphaAnimation);
			}
			tv_date.startAnimation(alphaAnimation);
			tv_sale_tag_rmb.startAnimation(alphaAnimation);
			refreshBannerInfomation();
			break;
		case R.id.img_menu:
			// Menu and sync taps go to the host activity, and only when it is a SaleHomeActivity.
			if (null != getActivity() && getActivity() instanceof SaleHomeActivity) {
				((SaleHomeActivity) getActivity()).onTitleBarLeftImageClick();
			}
			break;
		case R.id.img_sync:
			if (null != getActivity() && getActivity() instanceof SaleHomeActivity) {
				((SaleHomeActivity) getActivity()).onTitleBarRightImageClick();
			}

			break;
		case R.id.btn_sale_billing: // 销货开单
			Intent intent_saleBill = new Intent(getActivity(), SaleBillingPortraitActivity.class); 

			startActivity(intent_saleBill);
			break;
		case R.id.btn_sale_history:
			Intent intent_sale = new Intent(getActivity(), SaleBillListFragmentActivity.class);
			startActivity(intent_sale);
			break;
		case R.id.btn_sale_product:
			Intent intent = new Intent(getActivity(), SaleCategoryAndProductFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_sale_member:
			Intent intent_member = new Intent(getActivity(), SaleMemberListFragmentActivity.class);
			startActivity(intent_member);

			break;
		case R.id.btn_sale_fund:
			Intent intent_fund = new Intent(getActivity(), SaleFundListFragmentActivity.class);
			startActivity(intent_fund);
			break;
		case R.id.btn_sale_handover:
			// Handover is refused while settlement entries exist or while the session holds bills;
			// each break leaves the switch without opening the dialog.
			if (SettlementState.hasSettleEntries()) {
				showToast(R.string.sale_paying_cant_do_this);
				break;
			} else {
				if (SaleSession.getInstance().getInvSaList() != null
						&& !SaleSession.getInstance().getInvSaList().isEmpty()) {
					showToast(getString(R.string.sale_bill_has_hold_bill));
					break;
				}
			}
			showHandoverDialog();
			break;

		default:
			break;
		}
	}

	private void showHandoverDialog() {
		// When handover finishes, the listener logs out, opens the login screen, finishes the host
		// activity and then dismisses the dialog.
		final HandOverDialogView dialog = new HandOverDialogView(getActivity());
		dialog.setHandOverListener(new HandOverDialogView.OnHandOverFinishedListener() {
			@Override
			public void onHandOverFinished() {
				// Logout runs before the login screen starts; its failures are caught inside
				// exitLogin, so the flow goes on to the login screen even then.
				exitLogin();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void exitLogin() {
		// Cookies are cleared outside the try, so they are removed even if a database step below
		// fails.
		RequestUtil.clearCookies();
		try {
			// 交班
			if (YSApplication.isSaleVersion()) {
				LocationDao ldao = (LocationDao) BizFactory
						.getCommonDao(BizFactory.BizType.LOCATION);
				ldao.clearLocalBind();

				StaffService sbiz = (StaffService) BizFactory
						.getDao(BizFactory.BizType.STAFF);
				sbiz.clearLocalBind();
			}

			// Only with a non-null getFdb is the last user looked up by name and logged out; with
			// no such user nothing more happens.
			if (YSApplication.getFdb() != null) {
				LocalUserManager localUserBiz = new LocalUserManager();

				User user = localUserBiz.loadUserByName(YSApplication
						.getFdbLastUserName());
				if (user != null) {
					localUserBiz.logout(user);
				}
			}
		} catch (SQLException | YSException e) {
			e.printStackTrace();
			showToast("未完成登出");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void updateSyncProgress(String syncInfo) {
		// Null or empty text hides the progress view; any other text shows the view and sets that
		// text.
		if (!TextUtils.isEmpty(syncInfo)) {
			if (tv_sync_progress.getVisibility() != View.VISIBLE)
				tv_sync_progress.setVisibility(View.VISIBLE);
			tv_sync_progress.setText(syncInfo);
		} else {
			tv_sync_progress.setVisibility(View.GONE);
		}
	}
}
