/*
 * Shows the bills linked to a source bill or order as a paged list and opens the detail screen for
 * a tapped bill. The bill type and ids come from the launching intent. Each resume posts a
 * first-page request to the processing thread, which asks SrcBillConverter for up to 50 bills and
 * posts them to the UI thread. There the list is replaced, the group headers are recomputed and
 * the adapter is refreshed. Reaching the last visible item requests the next page the same way but
 * appends instead of replacing. canLoadMore and responseCount, shared by both paths, stop paging
 * once a page comes back short.
 */
package com.dornemex.youshang.android.scm.ui.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.srcbill.SrcBillConverter;
import com.dornemex.youshang.android.scm.model.base.SrcBaseBill;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.invpo.PurchaseOrderDetailActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseBillDetailActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillDetailActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillReturnDetaileActivity;
import com.dornemex.youshang.android.scm.ui.invso.SaleOrderDetailActivity;
import com.dornemex.youshang.android.scm.ui.invso.SaleOrderReturnDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联单据
 */
public class LookSrcBillListActivity extends BaseListOrmLiteActivity implements View.OnClickListener {

	private final int REQUEST_DETAIL = 301;
	private PullToRefreshListView lvSuppliers;
	private EditText etSearchBox;
	private ImageView ivClearSearch;
	private BillHistoryAdapter mAdapter;

	private SrcBillConverter mBaseSrcBillBiz;
	/**
	 * Local message codes 1 and 2 lie outside the base CRUD range of 0x1000 to 0x1003, so the base
	 * callbacks never match them.
	 */
	private final int MSG_QUERY_PULL_REFRESH = 1;
	private final int MSG_QUERY_LOAD_MORE = 2;
	private final int pageSize = 50;
	private int responseCount = 0;
	private boolean canLoadMore = true;
	private List<SrcBaseBill> mSrcBaseBillList = null;

	/**
	 * These fields are filled by generateSearchFilter and hold 0 when the intent lacks the extra.
	 */
	private Long mSrcBillId = null;
	private Long mSrcOrderId = null;
	private String mBillType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YSApplication.addActivity(this);
		setContentView(R.layout.activity_src_bill);
		// Without an intent, the view setup and the listeners are skipped.
		if (!generateSearchFilter()) {
			return;
		}
		initView();
		setDefaultValues();
		bindEvents();
	}

	@Override
	protected void initView() {
		setActionBarTitle(R.string.relate_bill);
		lvSuppliers = (PullToRefreshListView) findViewById(R.id.lv_suppliers);
		etSearchBox = (EditText) findViewById(R.id.et_search_box);
		ivClearSearch = (ImageView) findViewById(R.id.iv_clear);

		etSearchBox.setHint(R.string.input_msg_to_search_purchase_order_in);

		LinearLayout rootSearch = (LinearLayout) findViewById(R.id.ll_root_search);
		// The search row is hidden, so etSearchBox and ivClearSearch stay off screen.
		rootSearch.setVisibility(View.GONE);

		// The caller receives RESULT_OK whenever this screen finishes.
		setResult(RESULT_OK);
	}

	@Override
	protected void bindEvents() {
		// Pull gestures are disabled, so paging relies on the last-item listener and first-page
		// loads come from onResume.
		lvSuppliers.setMode(PullToRefreshBase.Mode.DISABLED);
		lvSuppliers.setScrollingWhileRefreshingEnabled(!lvSuppliers.isRefreshing());
		lvSuppliers.setOnRefreshListener(new RefreshListener());

		lvSuppliers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The flag is cleared before posting so that repeated last-item events queue at
				// most one load-more request. It is set again in uiHandlerCallback only after a
				// full page arrives.
				if (canLoadMore) {
					canLoadMore = false;
					getProcHandler().sendEmptyMessage(MSG_QUERY_LOAD_MORE);
				}
			}

		});
		lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				openBillDetailActivity((SrcBaseBill) obj);
			}
		});
	}

	private void openBillDetailActivity(SrcBaseBill bill) {
		if (bill != null) {
			Intent intent = null;
			// The bill type selects the detail screen, and getBillObject must hold the model class
			// cast in that case or a ClassCastException is thrown. Sale types pass the object in a
			// Bundle under "bill", purchase types pass it as the "purchase_bill" extra, and order
			// types also set FLAG_ACTIVITY_CLEAR_TOP. An unlisted type leaves intent null, so
			// nothing opens.
			switch (bill.getBillType()) {
			case "SALE":
				intent = new Intent(this, SaleBillDetailActivity.class);
				Bundle bdle = new Bundle();
				bdle.putSerializable("bill", (InvSa) bill.getBillObject());
				intent.putExtras(bdle);
				break;
			case "SALE_RETURN":
				intent = new Intent(this, SaleBillReturnDetaileActivity.class);
				Bundle returnBdle = new Bundle();
				returnBdle.putSerializable("bill", (InvSa) bill.getBillObject());
				intent.putExtras(returnBdle);
				break;
			case "SALE_ORDER_RETURN":
				intent = new Intent(this, SaleOrderReturnDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle orderReturnBdle = new Bundle();
				orderReturnBdle.putSerializable("bill", (InvSo) bill.getBillObject());
				intent.putExtras(orderReturnBdle);
				break;
			case "SALE_ORDER":
				intent = new Intent(this, SaleOrderDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle orderBdle = new Bundle();
				orderBdle.putSerializable("bill", (InvSo) bill.getBillObject());
				intent.putExtras(orderBdle);
				break;
			case "PURCHASE":
			case "PURCHASE_RETURN":
				intent = new Intent(this, PurchaseBillDetailActivity.class);
				intent.putExtra("purchase_bill", (InvPu2) bill.getBillObject());
				break;
			case "PURCHASE_ORDER_RETURN":
			case "PURCHASE_ORDER":
				intent = new Intent(this, PurchaseOrderDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("purchase_bill", (InvPo2) bill.getBillObject());
				break;

			}
			if (intent != null) {
				startActivityForResult(intent, REQUEST_DETAIL);
			}
		}
	}

	@Override
	protected void setDefaultValues() {
		mBaseSrcBillBiz = new SrcBillConverter();
		// MSG_UI_CRUD_RETRIEVE equals MSG_CRUD_RETRIEVE, so on the processing handler this message
		// falls through to the base callback and reaches crudRetrieve.
		getProcHandler().sendEmptyMessage(MSG_UI_CRUD_RETRIEVE);

		// The list object is kept for the life of the activity. Later pages clear or extend it in
		// place, so the adapter always sees the same list.
		mSrcBaseBillList = new ArrayList<SrcBaseBill>();
		mAdapter = new BillHistoryAdapter(this, mSrcBaseBillList);
		lvSuppliers.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			etSearchBox.setText("");
			break;
		}
	}

	/**
	 * arg1 = 1 marks a first-page load; procHandlerCallback sends any other MSG_QUERY_PULL_REFRESH
	 * message to syncBillData.
	 */
	private void readFirstPageData() {
		Message msg = getProcHandler().obtainMessage();
		msg.what = MSG_QUERY_PULL_REFRESH;
		msg.arg1 = 1;
		getProcHandler().sendMessage(msg);
	}

	/**
	 * Shows the bill type name only at the start of each run of equal names: the names A, A, B, A
	 * give true, false, true, true. A bill with an empty name is always shown. The whole list is
	 * walked each time, so an appended page continues the last run.
	 */
	private void invisibleDate(List<SrcBaseBill> mList) {
		String tmpBillTypeName = null;
		for (SrcBaseBill bill : mList) {
			if (!TextUtils.isEmpty(tmpBillTypeName) && tmpBillTypeName.equals(bill.getBillTypeName())) {
				bill.setShowBillName(false);
			} else {
				tmpBillTypeName = bill.getBillTypeName();
				bill.setShowBillName(true);
			}
		}
	}

	private boolean generateSearchFilter() {
		Intent intent = this.getIntent();
		if (intent != null) {
			mBillType = intent.getStringExtra("BILL_TYPE");
			// getLongExtra returns 0 for a missing key, and that value is boxed into the Long
			// fields.
			mSrcBillId = intent.getLongExtra("KEY_SRC_BILL_ID", 0);
			mSrcOrderId = intent.getLongExtra("KEY_SRC_ORDER_ID", 0);
			return true;
		}

		return false;
	}

	private void syncBillData() {

	}

	private void onReflash(Long orderId, Long billId) {

		// Always asks for page index 0 with pageSize rows. A null result posts nothing, so the
		// list keeps its previous content.
		List<SrcBaseBill> tmpSrcBillList = mBaseSrcBillBiz.listSrcBills(mBillType, orderId, billId, 0, pageSize);

		if (tmpSrcBillList != null) {
			Message msg = getUiHandler().obtainMessage();
			msg.what = MSG_QUERY_PULL_REFRESH;
			msg.obj = tmpSrcBillList;
			getUiHandler().sendMessage(msg);
		}
	}

	private void onLoadMore(Long orderId, Long billId, int pageIndex, int pageCount) {

		List<SrcBaseBill> tmpSrcBillList = mBaseSrcBillBiz.listSrcBills(mBillType, orderId, billId, pageIndex, pageCount);

		if (tmpSrcBillList != null) {
			Message msg = getUiHandler().obtainMessage();
			msg.what = MSG_QUERY_LOAD_MORE;
			msg.obj = tmpSrcBillList;
			getUiHandler().sendMessage(msg);
		}

	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only a pull from the start posts a refresh. That message carries arg1 0 and so goes
			// to syncBillData.
			if (refreshView.getCurrentMode().compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
				getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
			}
		}
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_QUERY_PULL_REFRESH:// 下拉刷新

			@SuppressWarnings("unchecked")
			List<SrcBaseBill> tmpList = (List<SrcBaseBill>) msg.obj;
			// The list is cleared even when the result is empty, so an empty result empties the
			// screen.
			mSrcBaseBillList.clear();
			if (tmpList != null && tmpList.size() > 0) {
				responseCount = tmpList.size();
				mSrcBaseBillList.addAll(tmpList);
				invisibleDate(mSrcBaseBillList);
			}
			lvSuppliers.onRefreshComplete();
			// A page with exactly pageSize items allows another load. A shorter page stops paging,
			// and that includes an empty result, where responseCount stays 0. For example, 50
			// items gives true and 37 gives false.
			if (pageSize != responseCount) {
				canLoadMore = false;
			} else {
				canLoadMore = true;
			}
			// Reset so that the next result is judged on its own count alone.
			responseCount = 0;
			mAdapter.notifyDataSetChanged();
			break;
		case MSG_QUERY_LOAD_MORE:// 上拉加载

			@SuppressWarnings("unchecked")
			List<SrcBaseBill> moreBills = (List<SrcBaseBill>) msg.obj;
			if (moreBills != null && moreBills.size() > 0) {
				responseCount = moreBills.size();
				mSrcBaseBillList.addAll(moreBills);
				invisibleDate(mSrcBaseBillList);
			}
			lvSuppliers.onRefreshComplete();
			if (pageSize != responseCount) {
				canLoadMore = false;
			} else {
				canLoadMore = true;
			}
			responseCount = 0;
			mAdapter.notifyDataSetChanged();
			break;
		}
		// The base callback matches neither code 1 nor code 2 and returns false for them, but it
		// still handles the CRUD result codes.
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_QUERY_PULL_REFRESH:// 下拉刷新
			if (msg.arg1 == 1) {
				onReflash(mSrcOrderId, mSrcBillId);
			} else {
				syncBillData();
			}
			break;
		case MSG_QUERY_LOAD_MORE:// 上拉加载
			// The page index comes from the rows already shown: with 100 bills and pageSize 50,
			// the next request is for page 2.
			int pageIndex = mSrcBaseBillList.size() / pageSize;
			onLoadMore(mSrcOrderId, mSrcBillId, pageIndex, pageSize);
			break;
		}

		// Passing the message on to the base lets CRUD request codes still reach the crud hooks.
		return super.procHandlerCallback(msg);
	}

	@Override
	protected void onResume() {
		// Each resume, including a return from a detail screen, reloads the first page and so
		// replaces the list.
		readFirstPageData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

}
