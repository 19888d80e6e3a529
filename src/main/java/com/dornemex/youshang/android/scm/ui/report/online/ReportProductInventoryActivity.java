/*
 * Shows stock totals in a header and a paged, sortable product list that loads more rows as the
 * user scrolls to the bottom. onCreate builds the list and adapter, binds views and listeners,
 * then loads page 1; pull-to-refresh and the two sort headers restart at page 1 through
 * initReLoad. Each loadData call takes a sequence number so only the newest request may change the
 * list, the paging fields or the dialog. Replies are parsed into mInventoryResult, whose accounts
 * are appended to the adapter's list and whose totals fill the header.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.InventoryListAdapter;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportFundAccount;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportFundSummary;
import com.dornemex.youshang.android.scm.ui.report.online.request.ReportApi;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

//商品分析主页，显示库存汇总数据以及商品列表

public class ReportProductInventoryActivity extends BaseFragmentOrmLiteActivity implements
		View.OnClickListener {

	private TextView tvInventoryAmount;
	private TextView tvInventoryType;
	private TextView tvInventorySum;
	private TextView tvInvOrderByAmount;
	private TextView tvInvOrderBySum;
	private PullToRefreshListView mRefreshListView;// 商品列表

	private ReportApi mReportApi;

	private List<ReportFundAccount> mInventoryItemList;// 报表明细项集合
	private ReportFundSummary mInventoryResult;// 报表总计数据集合
	private InventoryListAdapter mInventoryItemAdapter;// 报表数据适配器
	private TextView tvNoData;

	private LoadingDialog mWaitingDialog;
	/**
	 * Sort column and direction sent with each page request; onClick switches them between invNum
	 * and invCost and between desc and asc, starting from quantity descending.
	 */
	private String orderField = "invNum";
	private String orderType = "desc";
	/**
	 * isEnd is set when a page comes back shorter than DEFAULT_LOAD_PAGE_SIZE and stops further
	 * scroll loads; isLoading is true from onStart to onFinish of the newest request and blocks a
	 * second scroll load meanwhile.
	 */
	private boolean isEnd = false;
	private boolean isLoading = false;
	private static final int DEFAULT_LOAD_PAGE_SIZE = 30;
	private int currentPage = 1;
	/**
	 * Increased by every loadData; callbacks compare it with the value they captured so replies
	 * from superseded requests, such as an old sort order, are ignored.
	 */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_product_inventory);

		setActionBarTitle(R.string.report_inventory);

		// initData must come before initView because initView attaches the adapter created there,
		// and bindEvents needs the views found by initView before loadData fetches page 1.
		initData();
		initView();
		setDefaultValues();
		bindEvents();
		loadData();

	}

	// 数据初始化
	private void initData() {
		mReportApi = new ReportApi();
		mInventoryItemList = new ArrayList<ReportFundAccount>();
		mInventoryItemAdapter = new InventoryListAdapter(getContext(),
				mInventoryItemList);

		mWaitingDialog = new LoadingDialog(this);
		mWaitingDialog.setMessage("加载中...");
		mWaitingDialog.setCancelable(false);
		mWaitingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initView() {
		super.initView();

		tvInventoryAmount = (TextView) findViewById(R.id.tv_inventory_amount);
		tvInventoryType = (TextView) findViewById(R.id.tv_inventory_type_amount);
		tvInventorySum = (TextView) findViewById(R.id.tv_inventory_sum);
		tvInvOrderByAmount = (TextView) findViewById(R.id.tv_order_type_amount);
		tvInvOrderBySum = (TextView) findViewById(R.id.tv_order_type_sum);
		mRefreshListView = (PullToRefreshListView) findView(R.id.lv_inventory_list);
		tvNoData = findView(R.id.tv_no_data);
		mRefreshListView.setAdapter(mInventoryItemAdapter);
	}

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // Hides the cost amount area and its sort header only for the type-two service when the
        // user lacks the COSTAMOUNT right; every other case shows them. refreshHeaderData applies
        // the same rule to the cost total.
        if (ServiceHelper.isTypeTwoService()) {
            if (UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
                // 有成本金额权限，显示
                findView(R.id.relative_amout).setVisibility(View.VISIBLE);
                findView(R.id.tv_order_type_rate).setVisibility(View.VISIBLE);
            } else {
                // 无成本金额权限，隐藏
                findView(R.id.relative_amout).setVisibility(View.GONE);
                findView(R.id.tv_order_type_rate).setVisibility(View.GONE);
            }
        }else{
            findView(R.id.relative_amout).setVisibility(View.VISIBLE);
            findView(R.id.tv_order_type_rate).setVisibility(View.VISIBLE);
        }
    }

	// 绑定监听
	@Override
	protected void bindEvents() {
		super.bindEvents();

		tvInvOrderByAmount.setOnClickListener(this);
		tvInvOrderBySum.setOnClickListener(this);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ReportProductInventoryActivity.this.initReLoad();
			}
		});
		mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastVisibleItem;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last row on screen, e.g. first row 25 with 5 visible gives 29.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemCount = ReportProductInventoryActivity.this.mInventoryItemAdapter
						.getCount();
				// Loads more only when scrolling has stopped within 3 rows of the adapter count,
				// e.g. lastVisibleItem 29 with 30 items gives a difference of 1; at the end it
				// only shows a toast.
				if ((scrollState == SCROLL_STATE_IDLE) && (Math.abs(lastVisibleItem - itemCount) < 3)) { //列表滚动完全停止时
				if (ReportProductInventoryActivity.this.isEnd) {
					ReportProductInventoryActivity.this.showToast("已无更多数据");
				} else if ((!ReportProductInventoryActivity.this.isEnd) && (!ReportProductInventoryActivity.this.isLoading)) {
					// The page number is advanced before loadData because loadData reads
					// currentPage for the request; onFailure undoes this step.
					ReportProductInventoryActivity.this.currentPage+=1;
					ReportProductInventoryActivity.this.loadData();
				}
			}
			}
		});

	}

	// 列表数据加载
	private void loadData() {
		// Captures the page and sequence for this request so the callbacks act on the values it
		// was sent with, even if currentPage or requestSeq change before the reply.
		final int requestPage = currentPage;
		final int seq = ++requestSeq;
		mReportApi.queryStockDistribution(currentPage,
				DEFAULT_LOAD_PAGE_SIZE,
				orderField, orderType, new ResultResponseHandler() {

					@Override
					public void onSuccess(Object response) {
						// A newer request has started since this one, so its data is dropped and
						// the list is left for the newer reply.
						if (seq != requestSeq) {
							return;
						}
						handleResponse((RemoteResponse) response);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog appears only for page 1 loads, so appending later
						// pages does not cover the list.
						isLoading = true;
						if (ReportProductInventoryActivity.this.currentPage == 1) {

							showLoadingDialog();
						}
					}

					@Override
					public void onFailure(Request request, Exception e) {
						if (seq != requestSeq) {
							return;
						}
						// Rolls back the advance made by the scroll listener, e.g. a failed page 3
						// returns currentPage to 2 so the next scroll asks for page 3 again.
						if (requestPage > 1) {
							currentPage-=1;
						}
						showToast(R.string.error_network);
					}

					public void handleResponse(RemoteResponse response) {
						if ((response != null) && (!TextUtils.isEmpty(response.getData()))) {
							mInventoryResult = (ReportFundSummary) mReportApi
									.parseJson(response.getData(),
											ReportFundSummary.class);

							if (mInventoryResult != null) {
								// Page 1 replaces the list instead of appending, which is how
								// refreshes and sort changes clear old rows; until this reply
								// arrives the old rows stay visible.
								if ((requestPage == 1) && (mInventoryItemList != null)) {
									mInventoryItemList.clear();
								}
								// A page shorter than the page size marks the end, e.g. 12 rows
								// with size 30 sets isEnd, while exactly 30 rows leaves it false
								// and the next scroll asks for another page.
								if ((mInventoryResult.getAccounts() != null) && (mInventoryResult.getAccounts().size() < DEFAULT_LOAD_PAGE_SIZE)) {
									isEnd = true;
								} else {
									isEnd = false;
								}
								setReportInventoryItems(mInventoryResult
										.getAccounts(), mInventoryResult.getIn());
								refreshHeaderData();
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Stale requests return before hiding the dialog or clearing isLoading, so
						// those are reset only by the newest request, which also stops the
						// pull-to-refresh indicator.
						if (seq != requestSeq) {
							return;
						}
						hideLoadingDialog();
						isLoading = false;
						mRefreshListView.onRefreshComplete();
					}
				});
	}

	// 商品列表排序点击事件
	@Override
	public void onClick(View v) {
		// Tapping the active sort header flips its direction; tapping the other header switches
		// the field, starts at desc, clears the old header's arrows and swaps the two text colors.
		// Either path reloads from page 1, e.g. invNum desc, tap sum gives invCost desc, tap sum
		// again gives invCost asc.
		switch (v.getId()) {
		// 根据数量排序商品
		case R.id.tv_order_type_amount:
            // The drawables go in the top and bottom slots; the mark image ending in 1 marks the
            // active direction, up for asc and down for desc.
            if (orderField.equals("invNum")) {
                if (orderType.equals("desc")) {
                    orderType = "asc";
                    tvInvOrderByAmount.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(R.drawable.mark_up_1),
                            null, getResources()
                                    .getDrawable(R.drawable.mark_down_0));
                } else {
                    orderType = "desc";
                    tvInvOrderByAmount.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(R.drawable.mark_up_0),
                            null, getResources()
                                    .getDrawable(R.drawable.mark_down_1));
                }
                initReLoad();
            } else if (orderField.equals("invCost")) {
                // Switching to quantity always starts descending, whatever direction the cost sort
                // had.
                orderType = "desc";
                orderField = "invNum";
                tvInvOrderByAmount
                        .setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                getResources()
                                        .getDrawable(R.drawable.mark_up_0),
                                null,
                                getResources().getDrawable(R.drawable.mark_down_1));
                tvInvOrderBySum.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null);
                tvInvOrderByAmount.setTextColor(getContext()
                        .getResources().getColor(R.color.general_blue_light));
                tvInvOrderBySum.setTextColor(getContext()
                        .getResources().getColor(R.color.general_blue_thin));
                initReLoad();
            }
			break;
			// 根据成本金额排序商品
		case R.id.tv_order_type_sum:
            if (orderField.equals("invCost")) {
                if (orderType.equals("desc")) {
                    orderType = "asc";
                    tvInvOrderBySum.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(R.drawable.mark_up_1),
                            null, getResources()
                                    .getDrawable(R.drawable.mark_down_0));
                } else {
                    orderType = "desc";
                    tvInvOrderBySum.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getResources().getDrawable(R.drawable.mark_up_0),
                            null, getResources()
                                    .getDrawable(R.drawable.mark_down_1));
                }
                initReLoad();
            } else if (orderField.equals("invNum")) {
                // Switching to cost always starts descending, whatever direction the quantity sort
                // had.
                orderType = "desc";
                orderField = "invCost";
                tvInvOrderBySum.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        getResources().getDrawable(R.drawable.mark_up_0), null,
                        getResources().getDrawable(R.drawable.mark_down_1));
                tvInvOrderByAmount.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, null, null);
                tvInvOrderBySum.setTextColor(getContext().getResources()
                        .getColor(R.color.general_blue_light));
                tvInvOrderByAmount
                        .setTextColor(getContext().getResources()
                                .getColor(R.color.general_blue_thin));
                initReLoad();
            }
			break;
		default:
			break;
		}
	}

	/**
	 * Shows with no isShowing check; callers are only page-1 onStart calls, and the newest
	 * request's onFinish hides it.
	 */
	public void showLoadingDialog() {
		if (mWaitingDialog != null)
			mWaitingDialog.show();
	}

	public void hideLoadingDialog() {
		if ((mWaitingDialog != null) && (mWaitingDialog.isShowing()))
			mWaitingDialog.dismiss();
	}

	// 更新商品列表中的汇总数据
	public void refreshHeaderData() {
		// Header figures come from the latest page's summary: getOut as the amount, getToPay
		// formatted with 0 as the type count, and getIn as the cost total.
		tvInventoryAmount.setText(DecimalUtils.formatWan(mInventoryResult
				.getOut()));
		tvInventoryType.setText(DecimalUtils.format2(mInventoryResult
				.getToPay(), "0"));

		// Matches the rule in setDefaultValues, so a user without the COSTAMOUNT right under the
		// type-two service sees the no-right tag instead of the cost total.
		if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
			tvInventorySum.setText(getString(R.string.no_right_tag));
		} else {
			String inText = DecimalUtils.formatWan(mInventoryResult.getIn());
			tvInventorySum.setText(inText);
		}
	}

	// 将获取到的商品数据设置到界面上
	public void setReportInventoryItems(
			List<ReportFundAccount> inventoryItemList, BigDecimal total) {
		// A null page list adds nothing but still updates the no-data view and the adapter total.
		if (inventoryItemList != null)
			mInventoryItemList.addAll(inventoryItemList);
		// The no-data view is shown only while the whole accumulated list is empty, not just the
		// latest page.
		if ((mInventoryItemList != null) && (mInventoryItemList.size() > 0)) {
			if (tvNoData.getVisibility() == View.VISIBLE)
				tvNoData.setVisibility(View.GONE);
		} else if (tvNoData.getVisibility() != View.VISIBLE)
			tvNoData.setVisibility(View.VISIBLE);
		// The adapter receives the summary's getIn value as its total before being redrawn.
		mInventoryItemAdapter.setTotal(total);
		mInventoryItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets paging before loading so the reply clears the list and scroll loads are allowed
	 * again; the sequence bump in loadData makes any request still in flight stale.
	 */
	public void initReLoad() {
		currentPage = 1;
		isEnd = false;

		loadData();
	}

}
