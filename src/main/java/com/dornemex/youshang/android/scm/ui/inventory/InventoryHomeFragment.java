/*
 * Shows the inventory home screen as six tappable rows and turns each tap into the start of one
 * inventory activity. onCreateView inflates the layout, and initView looks up the rows, makes this
 * fragment their click listener and hides the transfer row in the free version. For five rows,
 * onClick records an analytics event, then checks the user's right for that feature. It then
 * either shows a refusal toast and stops, or sets the target class on one Intent and starts it.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.ui.base.LazyFragment;
import com.dornemex.youshang.android.scm.ui.inventory.invoi.InvoiinListActivity;
import com.dornemex.youshang.android.scm.ui.inventory.invoi.InvoioutListActivity;
import com.dornemex.youshang.android.scm.ui.inventory.pdcheck.PDCheckActivity;
import com.dornemex.youshang.android.scm.ui.inventory.query.InventoryQueryActivity;
import com.dornemex.youshang.android.scm.ui.inventory.warn.ProductWarningActivity;
import com.dornemex.youshang.android.scm.ui.location.TransferHistoryActivity;

public class InventoryHomeFragment extends LazyFragment implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	private final String TAG = InventoryHomeFragment.class.getSimpleName();

	private View mRootView;

	RelativeLayout layout_inventory_warning;

	RelativeLayout layout_inventory_check;

	RelativeLayout layout_inventory_allocation;

	RelativeLayout layout_inventory_other_out;

	RelativeLayout layout_inventory_other_in;

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the view is not attached here and no container layout params are
		// applied; the caller attaches the returned view.
		mRootView = inflater.inflate(R.layout.fragment_inventory_home, null);
		initView();
		setDefaultValues();
		bindEvents();
		return mRootView;
	}

	protected void initView() {
		layout_inventory_warning = (RelativeLayout) mRootView
				.findViewById(R.id.layout_inventory_warning);
		layout_inventory_check = (RelativeLayout) mRootView
				.findViewById(R.id.layout_inventory_check);
		layout_inventory_allocation = (RelativeLayout) mRootView
				.findViewById(R.id.layout_inventory_allocation);
		layout_inventory_other_out = (RelativeLayout) mRootView
				.findViewById(R.id.layout_inventory_other_out);
		layout_inventory_other_in = (RelativeLayout) mRootView
				.findViewById(R.id.layout_inventory_other_in);
		// All six rows share this fragment as listener and onClick tells them apart by view id;
		// the query row needs no field because only its click is used.
		layout_inventory_warning.setOnClickListener(this);
		layout_inventory_check.setOnClickListener(this);
		layout_inventory_allocation.setOnClickListener(this);
		layout_inventory_other_out.setOnClickListener(this);
		layout_inventory_other_in.setOnClickListener(this);
		mRootView.findViewById(R.id.layout_inventory_query).setOnClickListener(
				this);

		// In the free version the transfer row is hidden, so its click branch is only reached in
		// other versions.
		if (YSApplication.isFreeVersion()) {
			layout_inventory_allocation.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// One Intent serves every branch: a case either returns early and leaves it unused, or
		// sets its class and breaks out to startActivity.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.layout_inventory_warning:
			
			// 点击：库存预警
			EventTracker.onEvent(getContext(),
					InventoryHomeFragment.class.getSimpleName(), "Click",
					"Inventory_warning");
			
			// The Click event above is sent before this check, so taps refused for lack of the
			// INVENTORY/WARNING right are still counted.
			if (!UserRightManager.getInstance().hasRight("INVENTORY", "WARNING")) {
				showToastOnUiThread("没有查询库存预警的权限");
				return;
			}

			intent.setClass(getActivity(), ProductWarningActivity.class);
			break;
		case R.id.layout_inventory_check:
			
			// 点击：盘点
			EventTracker.onEvent(getContext(),
					InventoryHomeFragment.class.getSimpleName(), "Click",
					"PDCheck");
			
			// The expiry check comes before the PD/GENPD right check, so an expired database stops
			// the tap before rights are consulted.
			if (!checkFdbIsNotExpired()) { 
				return;
			}
			if (!UserRightManager.getInstance().hasRight("PD", "GENPD")) {
				showToast(getString(R.string.no_permisssion_query2,"盘点"));
				return;
			}
			intent.setClass(getActivity(), PDCheckActivity.class);
			break;
		case R.id.layout_inventory_allocation:
			
			// 点击：调拨
			EventTracker.onEvent(getContext(),
					InventoryHomeFragment.class.getSimpleName(), "Click",
					"Transfer");
			
			// Transfer, other inbound and other outbound use canQuery with a bill code (TF, IO,
			// OO) instead of hasRight with a module and action.
			if (!UserRightManager.getInstance().canQuery("TF")) {
				showToast(getString(R.string.no_permisssion_query2,getString(R.string.transfer_bill)));
				return;
			}

			 intent.setClass(getActivity(), TransferHistoryActivity.class);

			// This second event is logged only when the user passes the right check, unlike the
			// Click event that fires on every tap.
			EventTracker.onEvent(getContext(), "event_transfer_bill_history");
			break;
		case R.id.layout_inventory_other_in:
			
			// 点击：其他入库单
			EventTracker.onEvent(getContext(),
					InventoryHomeFragment.class.getSimpleName(), "Click",
					"Invoi_in");
			
			if (!UserRightManager.getInstance().canQuery("IO")) {
				showToast(getString(R.string.no_permisssion_query2,"其他入库单"));
				return;
			}
			intent.setClass(getActivity(), InvoiinListActivity.class);
			break;
		case R.id.layout_inventory_other_out:
			
			// 点击：其他出库单
			EventTracker.onEvent(getContext(),
					InventoryHomeFragment.class.getSimpleName(), "Click",
					"Invoi_out");
			
			if (!UserRightManager.getInstance().canQuery("OO")) {
				showToast(getString(R.string.no_permisssion_query2,"其他出库单"));
				return;
			}
			intent.setClass(getActivity(), InvoioutListActivity.class);
			break;
		// Stock query is the one row opened with no analytics event and no permission check.
		case R.id.layout_inventory_query:
			intent.setClass(getActivity(), InventoryQueryActivity.class);
			break;
		// Other view ids return here, so startActivity never runs with an Intent that has no
		// target class.
		default:
			return;
		}
		startActivity(intent);
	}

	protected void setDefaultValues() {

	}

	/**
	 * Neither handler callback handles a message itself; both switches fall to default and return
	 * the base class result.
	 */
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
		return super.uiHandlerCallback(msg);
	}

	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
		return super.procHandlerCallback(msg);
	}

	/**
	 * 重写Fragment资源保护方法
	 */
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 懒加载方法
	 */
	@Override
	public void lazyLoad() {

	}

}
