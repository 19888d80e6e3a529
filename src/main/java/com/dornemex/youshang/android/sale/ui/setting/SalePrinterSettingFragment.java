/*
 * Shows the two printer settings pages, sale bill and product label, as tabs over a ViewPager.
 * onCreateView fills mFragmentList in initData before initView runs, because the pager adapter is
 * built from that list. The tab strip then takes its tabs from the adapter, so the titles and the
 * pages share one order.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.billing.adapter.FragmentTabTitlesAdapter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.print.PrinterSettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 零售打印机设置
 */
public class SalePrinterSettingFragment extends BaseFragment {

	private TabLayout layoutTab;
	private ViewPager viewPager;

	private PrinterSettingFragment mPrinterSettingFragment;
	private SalePrinterLabelSettingFragment mSalePrinterLabelSettingFragment;
	/** 适配数据 */
	private List<Fragment> mFragmentList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_printer_setting,
				container, false);
		initData();
		initView(view);
		setDefaultValues();
		bindEvents();

		return view;
	}

	private void initData() {
		// Cleared because onCreateView can run more than once for the same fragment instance;
		// without it the list would keep old pages and grow past two.
		mFragmentList.clear();
		mPrinterSettingFragment = new PrinterSettingFragment();
		mSalePrinterLabelSettingFragment = new SalePrinterLabelSettingFragment();
		// One Bundle is shared by both pages, so each one reads the landscape-tablet flag as true
		// under the key SaleSettingActivity defines.
		Bundle bundle = new Bundle();
		bundle.putBoolean(SaleSettingActivity.KEY_TABLET_LAND_MODE, true);
		mPrinterSettingFragment.setArguments(bundle);
		mSalePrinterLabelSettingFragment.setArguments(bundle);
		mFragmentList.add(mPrinterSettingFragment);
		mFragmentList.add(mSalePrinterLabelSettingFragment);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		layoutTab = findView(view, R.id.tab_printer);
		viewPager = findView(view, R.id.pager_printer);
		// Titles are matched to pages by index: 0 is the sale bill page and 1 is the label page,
		// the same order as in mFragmentList.
		String[] titles = { getString(R.string.sale_printer_setting_sale_bill),
				getString(R.string.sale_printer_setting_product_label) };
		// The child fragment manager is used because the pages live inside this fragment, not
		// directly in the activity.
		FragmentTabTitlesAdapter fmAdapter = new FragmentTabTitlesAdapter(
				getChildFragmentManager(), mFragmentList,
				titles);
		viewPager.setAdapter(fmAdapter);
		// A limit equal to the page count (2) keeps both pages alive, so switching tabs never
		// destroys and rebuilds a page.
		viewPager.setOffscreenPageLimit(mFragmentList.size());
		// Must come after setAdapter, since the tabs are created from the adapter's page titles.
		layoutTab.setupWithViewPager(viewPager);
	}
}
