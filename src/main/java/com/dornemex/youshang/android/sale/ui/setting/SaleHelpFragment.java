/*
 * Presents seven help pages in a swipeable pager with tabs, the last page offering a download of a
 * companion app. The target package name is chosen once in initView from the build flags. On a
 * download tap, the installed packages are scanned for that name; if none matches, a proc-handler
 * message leads to UpdateChecker fetching that package.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.global.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class SaleHelpFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Message code sent by the download tap and handled in procHandlerCallback.
	 */
	private static final int EVENT_PROC_UPDATE = 1001;
	private static final int EVENT_UI_UPDATE = 1002;
	
	/**
	 * Set in initView and read by isInstallApp and download; both rely on initView having run
	 * first.
	 */
	private String pkgName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_help, container, false);
		
		// The call order matters because onClick and download read pkgName, which initView sets.
		initData();
		initView(view);
		setDefaultValues();
		bindEvents();
		
		return view;
	}
	
	private void initData() {
		
	}

	@Override
	protected void initView(View view) {
		
		super.initView(view);
		
		ViewPager viewPager = (ViewPager) findView(view, R.id.sale_help_viewpager);
		TabLayout tabLayout = (TabLayout) findView(view, R.id.sale_help_tablayout);
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// Pages are inflated without a parent; HelpPagerAdapter adds and removes them from the
		// pager container itself.
		View vHelp1 = layoutInflater.inflate(R.layout.view_sale_help_1, null);
		View vHelp2 = layoutInflater.inflate(R.layout.view_sale_help_2, null);
		View vHelp3 = layoutInflater.inflate(R.layout.view_sale_help_3, null);
		View vHelp4 = layoutInflater.inflate(R.layout.view_sale_help_4, null);
		View vHelp5 = layoutInflater.inflate(R.layout.view_sale_help_5, null);
		View vHelp6 = layoutInflater.inflate(R.layout.view_sale_help_6, null);
		View vHelp7 = layoutInflater.inflate(R.layout.view_sale_help_7, null);
		
		// The download controls live on the seventh page, so they are looked up in that page's
		// view, not in the fragment's root.
		TextView txtDownloadTip = (TextView) vHelp7.findViewById(R.id.txt_download_tip);
		TextView txtDownload = (TextView) vHelp7.findViewById(R.id.txt_download);
		
		// pkgName decides which package the installed check and the download refer to. The sale
		// package is used only when YSApplication.isTrialBuild() is true and isReleaseBuild() is false. Every other case
		// uses the retail package.
		if(YSApplication.isReleaseBuild()) {
			txtDownloadTip.setText(getString(R.string.sale_app_download_version, getString(R.string.sale_app_retail)));
			pkgName = "com.dornemex.youshang.android.retail";
		} else if (YSApplication.isTrialBuild()) {
			txtDownloadTip.setText(getString(R.string.sale_app_download_version, getString(R.string.sale_app_basic)));
			pkgName = "com.dornemex.youshang.android.sale";
		} else {
			txtDownloadTip.setText(getString(R.string.sale_app_download_version, getString(R.string.sale_app_retail)));
			pkgName = "com.dornemex.youshang.android.retail";
		}
		
		txtDownload.setOnClickListener(this);
		
		// Views and titles are matched by index, so both lists must keep the same order and
		// length. getCount uses the view list, so a shorter title list would fail in getPageTitle.
		List<View> listViews = new ArrayList<View>();
		listViews.add(vHelp1);
		listViews.add(vHelp2);
		listViews.add(vHelp3);
		listViews.add(vHelp4);
		listViews.add(vHelp5);
		listViews.add(vHelp6);
		listViews.add(vHelp7);

		List<String> listTitles = new ArrayList<String>();
		listTitles.add(getString(R.string.sale_help_title_1));
		listTitles.add(getString(R.string.sale_help_title_2));
		listTitles.add(getString(R.string.sale_help_title_3));
		listTitles.add(getString(R.string.sale_help_title_4));
		listTitles.add(getString(R.string.sale_help_title_5));
		listTitles.add(getString(R.string.sale_help_title_6));
		listTitles.add(getString(R.string.sale_help_title_7));
		
		HelpPagerAdapter adapter = new HelpPagerAdapter(listViews, listTitles);
		
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		// Tabs are also filled straight from the adapter's titles after setupWithViewPager links
		// the tab strip to the pager.
		tabLayout.setTabsFromPagerAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_download:
			// An installed app only shows a toast. The download is started only when no installed
			// package matches.
			if(isInstallApp()) {
				showToast(R.string.sale_app_has_install);
			} else {
				sendMessageDownload();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true at the first installed package whose name equals pkgName; a null or empty
	 * pkgName or a null package list gives false.
	 */
	private boolean isInstallApp() {
		boolean bRet = false;
		
		PackageManager pm = getActivity().getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				if(!TextUtils.isEmpty(pkgName) && pkgName.equals(packName)) {
					bRet = true;
					break;
				}
			}
		}
		
		return bRet;
	}
	
	private void sendMessageDownload() {
		// The download is not run here; it is deferred to procHandlerCallback through the proc
		// handler.
		getProcHandler().sendEmptyMessage(EVENT_PROC_UPDATE);
	}
	
	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
			case EVENT_PROC_UPDATE: {
				// 下载新的安装包
				download();
				break;
			}
			default: {
				break;
			}
		}
		return super.procHandlerCallback(msg);
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
			default:
				break;
		}
		
		return super.uiHandlerCallback(msg);
	}
	
	private void download() {
		// Passes the chosen package name to UpdateChecker together with two true flags and a null
		// final argument.
		UpdateChecker.checkUpdate(getActivity(), pkgName, true, true, null);
	}

	/**
	 * Serves a fixed list of prebuilt page views with matching titles; each page object is the
	 * view itself.
	 */
	private class HelpPagerAdapter extends PagerAdapter {  
		   
		private List<String> titles;  
		private List<View> views;  
		
		public HelpPagerAdapter(List<View> views, List<String> titles) {  
			this.titles = titles;  
			this.views = views;  
		}  
		   
		@Override  
		public int getCount() {  
			return views.size();  
		}  
   
		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
			// Works because instantiateItem returns the page view as its key object.
			return arg0 == arg1;  
		}  
	       
		@Override  
		public Object instantiateItem(ViewGroup container, int position) {  
			// The same view object is added and later removed for a position, so each page is
			// inflated once and reused.
			container.addView(views.get(position));  
			return views.get(position);  
		}  
   
		@Override  
		public void destroyItem(ViewGroup container, int position,  Object object) {  
			container.removeView(views.get(position));  
		}  
		
		@Override  
		public CharSequence getPageTitle(int position) {  
			return titles.get(position);  
		}  
	} 
}
