/*
 * Shows shop and service details in two stages. setDefaultValues fills the service type, start
 * date, user count and account type at once from the current FDB. The store binding is loaded
 * through messages: loadData sends EVENT_PROC_REMOTE_GET_STORE_INFO to the proc handler,
 * remoteGetStoreInfo looks up the StoreInfo and sends it as EVENT_UI_SHOW_STORE_INFO, and
 * uiHandlerCallback passes it to showStoreInfo.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.store.StoreBindLoader;
import com.dornemex.youshang.android.sale.model.store.StoreInfo;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

/**
 * 零售门店信息界面
 */
public class SaleShopInfoFragment extends BaseFragment {

	private static final String TAG = SaleShopInfoFragment.class
			.getSimpleName();
	private TextView txtShopName;
	private TextView txtShopAddress;
	private TextView txtShopContack;
	private TextView txtServiceType;
	private TextView txtStartTime;
	private TextView txtUserCount;
    private TextView txtAccountType;

	/** 获取门店信息 */
	private static final int EVENT_PROC_REMOTE_GET_STORE_INFO  = 100;

	/** 显示门店信息 */
	private static final int EVENT_UI_SHOW_STORE_INFO  = 200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sale_shop_info, container,
				false);
		initData();
		initView(v);
		setDefaultValues();
		bindEvents();
		// Runs last, so the views already exist when the store result comes back.
		loadData();
		return v;
	}

	private void initData() {

	}

	@Override
	protected void initView(View container) {
		super.initView(container);
		txtShopName = findView(container, R.id.txt_shop_name);
		txtShopAddress = findView(container, R.id.txt_shop_address);
		txtShopContack = findView(container, R.id.txt_shop_contack);
		txtServiceType = findView(container, R.id.txt_service_type);
		txtStartTime = findView(container, R.id.txt_service_start_time);
		txtUserCount = findView(container, R.id.txt_service_user_count);
        txtAccountType = findView(container, R.id.txt_service_account_type);
	}
	
	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		FDB fdb = YSApplication.getFdb();
		if (fdb != null) {
			txtServiceType.setText(fdb.getServiceName());
			txtStartTime.setText(DateUtils.formatDate(fdb.getStartDate())); //启用日期
			// The user count keeps the layout's text when the FDB has no count.
			if (fdb.getUserCount() != null) {
				txtUserCount.setText(String.valueOf(fdb.getUserCount()));			
			}
            if (fdb.isAdmin()) {
                 txtAccountType.setText(getString(R.string.admin));
            }else {
                 txtAccountType.setText(getString(R.string.sub_account));
           }
		}
	}
	
	@Override
	protected void bindEvents() {
		super.bindEvents();
	}

	private void loadData(){
		getProcHandler().sendEmptyMessage(EVENT_PROC_REMOTE_GET_STORE_INFO);
	}
	
	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case EVENT_PROC_REMOTE_GET_STORE_INFO:
			remoteGetStoreInfo();
			break;
		default:
			break;
		}
		// super is still called, so the base class sees every message, including the ones handled
		// here.
		return super.procHandlerCallback(msg);
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case EVENT_UI_SHOW_STORE_INFO:
			showStoreInfo((StoreInfo) msg.obj);
			break;
		default:
			break;
		}
		return super.uiHandlerCallback(msg);
	}
	
	/** 云商店获取绑定信息 */
	private void remoteGetStoreInfo() {
		// The result may be null; it is sent as msg.obj either way, and showStoreInfo treats null
		// as "not bound".
		StoreInfo storeInfo = StoreBindLoader
				.findStoreByUser();
		Message msg = getUiHandler().obtainMessage(EVENT_UI_SHOW_STORE_INFO,
				storeInfo);
		getUiHandler().sendMessage(msg);
	}
	
	/** 显示云商店绑定信息 */
	private void showStoreInfo(StoreInfo storeInfo) {
		// The reply can arrive after the fragment has been detached; getString needs an attached
		// fragment, so the method returns early.
		if (!isAdded()) {
			return;
		}
		// With no binding, all three store fields show the same unbound text.
		if (storeInfo == null) {
			txtShopName.setText(getString(R.string.sale_unbond));
			txtShopAddress.setText(getString(R.string.sale_unbond));
			txtShopContack.setText(getString(R.string.sale_unbond));
		} else {
			txtShopName.setText(storeInfo.getStoreName());
			txtShopAddress.setText(storeInfo.getStoreAddress());
			txtShopContack.setText(storeInfo.getStorePhone());
		}
	}
}
