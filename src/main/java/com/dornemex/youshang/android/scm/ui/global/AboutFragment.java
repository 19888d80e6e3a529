/*
 * Shows an about screen inside a fragment, with a version line, two call rows and an update-check
 * button. onCreateView inflates the layout once and finds the child views. onActivityCreated then
 * fills in the title and version text and attaches the click handlers, so it relies on initView
 * having already run. A tap on back is passed on to an optional HomeReturnListener that the host
 * sets through setComeBackHomeCallback.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.util.AppInfoUtils;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

public class AboutFragment extends BaseFragment {
	private View mRootView;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tvVersionInfo;
	private LinearLayout phoneShouhouView;// 售后
	private LinearLayout phoneShouqianView;//售前
	private ImageView iv_check_update;
	/**
	 * Stays null until setComeBackHomeCallback is called, and in that case the back click does
	 * nothing.
	 */
	private HomeReturnListener mComeBackHomeCallback;
	
	private final static String TAG = AboutFragment.class.getSimpleName();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across calls, so returning to this fragment reuses the same
		// view hierarchy, while initView below still runs each time and looks the child views up
		// again.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.activity_about, null);
		}
		initView();
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setDefaultValues();
		bindEvents();
	}

	private void initView() {
		iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
		tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
		tvVersionInfo = (TextView) mRootView.findViewById(R.id.tv_version_info);
		phoneShouhouView=(LinearLayout)mRootView.findViewById(R.id.about_phone_shouhou_lnlyt);
		phoneShouqianView=(LinearLayout)mRootView.findViewById(R.id.about_phone_shouqian_lnlyt);
		iv_check_update = (ImageView) mRootView.findViewById(R.id.iv_check_update);
		// When the application flag is set, the after-sales row is removed from the layout, so it
		// cannot be tapped even though bindEvents later attaches a listener to it.
		if(YSApplication.isAfterSalesPhoneHidden()){
			phoneShouhouView.setVisibility(View.GONE);
		}
		

	}
	
	public void setComeBackHomeCallback(HomeReturnListener mComeBackHomeCallback) {
		this.mComeBackHomeCallback = mComeBackHomeCallback;
	}
	
	@Override
	protected void setDefaultValues() {
		tv_title.setText(getString(R.string.about));

		String vcName = AppInfoUtils.getVersionName(getContext());
		// The text is the application's prefix, one space, then the package version name, e.g. a
		// prefix of "V" and a version of "2.1.0" give "V 2.1.0".
		tvVersionInfo.setText(YSApplication.getVersionPrefix() + " " + vcName);
	}

	
	@Override
	protected void bindEvents() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mComeBackHomeCallback != null){
					mComeBackHomeCallback.onComeBackHome(100);
				}
			}
		});
		
		phoneShouhouView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call at once instead of opening the dialer, which Android
				// allows only when the app holds the call permission.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:5550100"));
				startActivity(intent);				
			}
		});
		phoneShouqianView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:5550101"));
				startActivity(intent);
			}
		});
		iv_check_update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starts an update check from the hosting activity each time the icon is tapped.
				UpdateChecker.checkUpdate(getActivity(), null, true, true,null);
			}
		});
	
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
