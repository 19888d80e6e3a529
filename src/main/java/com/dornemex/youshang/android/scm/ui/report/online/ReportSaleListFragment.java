/*
 * Shows the full sales list tab with two sort headers, amount and bill count, and reports user
 * actions to the activity through OnPageLoadListener. Clicking the active header flips between
 * descending and ascending; clicking the other header switches the field and starts at descending.
 * Either way the arrow icons and text colors are updated before onOrderChanged is called.
 * Scrolling near the bottom calls loadMore, and the activity feeds results back through
 * clearReportSaleItems and addReportSaleItems. The activity reads orderField and orderType for
 * every request.
 */
package com.dornemex.youshang.android.scm.ui.report.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.SaleListAdapter;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleItem;

import java.util.ArrayList;
import java.util.List;

public class ReportSaleListFragment extends BaseFragment implements View.OnClickListener {

	private OnPageLoadListener onPageLoadListener;
	
	private ListView listView;
	
	private View viewNoData;
	private TextView txtOrderByMoney;
	private TextView txtOrderByBillNum;

	/**
	 * Sort field sent with each request, either "amount" or "billNum"; defaults to amount.
	 */
	private String orderField = "amount";
	/**
	 * Sort direction, "desc" or "asc"; every field switch and every reset return it to desc.
	 */
	private String orderType = "desc";
	
	private SaleListAdapter reportSaleListItemAdapter;
	
	/**
	 * Backing list shared with the adapter; it accumulates rows across pages until cleared.
	 */
	private List<ReportSaleItem> reportSaleItems;

	public void setOnPageLoadListener(OnPageLoadListener onPageLoadListener) {
		this.onPageLoadListener = onPageLoadListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View View = inflater.inflate(R.layout.report_sale_list_fragment, null);
		return View;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView(getView());
		setDefaultValues();
		bindEvents();
	}


	private void initData() {
		reportSaleItems = new ArrayList<>();
		reportSaleListItemAdapter = new SaleListAdapter(getActivity(), reportSaleItems);
	}
	
	/**
	 * Does nothing if initData has not yet created the list.
	 */
	public void clearReportSaleItems(){
		if(this.reportSaleItems != null){
			this.reportSaleItems.clear();
		}

    }
	
	/**
	 * A null page is skipped, but the empty-state view still follows the total size, so an empty
	 * first page shows the no-data view.
	 */
	public void addReportSaleItems(List<ReportSaleItem> reportSaleItems){
		if (reportSaleItems != null) {
			this.reportSaleItems.addAll(reportSaleItems);
		}
		
		if (this.reportSaleItems != null && this.reportSaleItems.size() > 0) {
			if(viewNoData.getVisibility() == View.VISIBLE){
				viewNoData.setVisibility(View.GONE);
			}
		} else {
			if(viewNoData.getVisibility() != View.VISIBLE){
				viewNoData.setVisibility(View.VISIBLE);
			}
		}
		reportSaleListItemAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		viewNoData = findView(view, R.id.view_no_data);
		txtOrderByMoney = (TextView) findView(view, R.id.txt_order_by_money);
		txtOrderByBillNum = (TextView) findView(view, R.id.txt_order_by_billnum);
		listView = (ListView) findView(view, R.id.list_view);
		listView.setAdapter(reportSaleListItemAdapter);
	}
	
	@Override
	protected void bindEvents() {
		super.bindEvents();
		txtOrderByBillNum.setOnClickListener(this);
		txtOrderByMoney.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Starts at 0, which equals SCROLL_STATE_IDLE, so onScroll calls from layout before
			// the user touches the list never trigger loading.
			private int scrollState = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row is exactly 15 rows before the end, or at the
				// end. With 30 rows, first visible 10 and 5 visible, 10 + 5 + 15 equals 30. Both
				// tests are equalities, so a scroll that jumps past the 15-row mark fires only
				// once the end is reached. Repeated calls are filtered by the activity's loading
				// and end flags.
				if(firstVisibleItem + visibleItemCount + 15 == totalItemCount 
						|| firstVisibleItem + visibleItemCount == totalItemCount){
					
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && null != onPageLoadListener) {
						onPageLoadListener.loadMore();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Each branch updates state and header visuals first, so the listener reads the new field
		// and type through the getters when it reloads.
		switch (view.getId()) {
		case R.id.txt_order_by_money:
			//当前是按金额排序
			if(orderField.equals("amount")){
				if(orderType.equals("desc")){
					orderType = "asc";
					txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_1), null, getResources().getDrawable(R.drawable.mark_down_0));
					
				}else{
					orderType = "desc";
					txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_0), null, getResources().getDrawable(R.drawable.mark_down_1));
				}
				
				if(null != onPageLoadListener){
					onPageLoadListener.onOrderChanged(orderField, orderType);
				}
			}
			//当前是按单数排序
			else if(orderField.equals("billNum")){
				// Switching from bill count to amount resets the direction to desc and moves the
				// highlight and arrows to the amount header.
				orderType = "desc";
				orderField = "amount";
				txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_0), null, getResources().getDrawable(R.drawable.mark_down_1));
				txtOrderByBillNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				txtOrderByMoney.setTextColor(getActivity().getResources().getColor(R.color.general_blue_light));
				txtOrderByBillNum.setTextColor(getActivity().getResources().getColor(R.color.general_blue_thin));
				
				if(null != onPageLoadListener){
					onPageLoadListener.onOrderChanged(orderField, orderType);
				}
			}
			break;
		case R.id.txt_order_by_billnum:
			//当前是按单数排序
			if(orderField.equals("billNum")){
				if(orderType.equals("desc")){
					orderType = "asc";
					txtOrderByBillNum.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_1), null, getResources().getDrawable(R.drawable.mark_down_0));
					
				}else{
					orderType = "desc";
					txtOrderByBillNum.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_0), null, getResources().getDrawable(R.drawable.mark_down_1));
				}

				
				if(null != onPageLoadListener){
					onPageLoadListener.onOrderChanged(orderField, orderType);
				}
			}
			//当前是按金额排序
			else if(orderField.equals("amount")){
				orderType = "desc";
				orderField = "billNum";
				txtOrderByBillNum.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_0), null, getResources().getDrawable(R.drawable.mark_down_1));
				txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				txtOrderByBillNum.setTextColor(getActivity().getResources().getColor(R.color.general_blue_light));
				txtOrderByMoney.setTextColor(getActivity().getResources().getColor(R.color.general_blue_thin));
				
				if(null != onPageLoadListener){
					onPageLoadListener.onOrderChanged(orderField, orderType);
				}
			}

			break;
		default:
			break;
		}
	}


	/**
	 * Restores amount/descending and the matching header visuals without notifying the listener;
	 * the activity's loadData calls doLoad itself afterwards.
	 */
	public void reset() {
		orderField = "amount";
		orderType = "desc";

		txtOrderByMoney.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mark_up_0), null, getResources().getDrawable(R.drawable.mark_down_1));
		txtOrderByBillNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		txtOrderByMoney.setTextColor(getActivity().getResources().getColor(R.color.general_blue_light));
		txtOrderByBillNum.setTextColor(getActivity().getResources().getColor(R.color.general_blue_thin));

	}

	public String getOrderField() {
		return orderField;
	}

	public String getOrderType() {
		return orderType;
	}

	/**
	 * Callbacks the activity implements: loadMore for the next page, and onOrderChanged after a
	 * header click changed the field or direction.
	 */
	public interface OnPageLoadListener {
		
		void loadMore();
		
		void onOrderChanged(String orderField, String orderType);
	}
}
