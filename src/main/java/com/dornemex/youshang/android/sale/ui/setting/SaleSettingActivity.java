/*
 * Runs the retail settings screen: a left menu of entries, each of which sets the action bar title
 * and swaps one content fragment into the right pane. A single string key ties each entry
 * together: textViewMap maps it to the menu view, findFragmentByName maps it to the fragment, and
 * the FragmentManager uses it as that fragment's tag. All switching goes through changeSelected,
 * which updates the selected state, calls swtichFragment and then records the key in lastName.
 * onCreate builds the fragments before the views, so the first selection made in setDefaultValues
 * has a fragment to show.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.util.AppInfoUtils;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 零售设置界面
 * 
 */
public class SaleSettingActivity extends BaseFragmentOrmLiteActivity implements
		View.OnClickListener {

	/**
	 * Argument key that child settings pages read; SalePrinterSettingFragment sets it to true on
	 * the pages it creates.
	 */
	public static final String KEY_TABLET_LAND_MODE = "KEY_TABLET_LAND_MODE";

	private CustomActionBar customActionBar;

	private TextView txtShopName;
	private TextView txtSaleName;
	private TextView txtVersionName;

	/** 门店信息 */
	private SaleShopInfoFragment shopInfoFragment;
	/** 帮助信息 */
	private SaleHelpFragment saleHelpFragment;
	/** 同步列表 */
	private SaleSyncFragment saleSyncFragment;
	/** 打印机设置 */
	private SalePrinterSettingFragment salePrintSettingFragment;
	/** Pos设置 */
	private PosSettingFragment posSettingFragment;
	/** 支付设置 */
	private SalePaySettingFragment salePaySettingFragment;
	/** 升级信息 */
	private SaleUpdateFragment saleUpdateFragment;
	/** 清空数据 */
	private SaleDeleteFragment saleDeleteFragment;
	/** 电子秤设置 */
	private SaleSteelyardSettingFragment saleSettingSteelyardFragment;

	private TextView txtShopInfo;
	private TextView txtHelpInfo;
	private TextView txtFeedBack;
	private TextView txtPrint;
	private TextView txtPos;
	private TextView txtAlipayAuth;
	private TextView txtUpdate;
	private TextView txtDelete;
	private TextView txtSteelyard;
	private View viewSync;
	private ImageView ivAppIcon;

	private LocalUserManager userBiz;
	/**
	 * Feedback page supplied by FeedbackAPI; finish sets it to null and clears the SDK's own
	 * references.
	 */
	private Fragment mFeedback;

	/**
	 * Maps each menu key to its menu view; the values are typed View because the sync entry is not
	 * a TextView.
	 */
	private Map<String, View> textViewMap;
	/**
	 * Key of the page now shown; null until the first changeSelected, which is why the first
	 * switch hides nothing.
	 */
	private String lastName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_setting);
		// The fragments and the map must exist before initView fills the map and before
		// setDefaultValues selects the first page.
		initData();
		initView();
		setDefaultValues();
		bindEvents();
	}

	private void initData() {
		textViewMap = new HashMap<String, View>();
		shopInfoFragment = new SaleShopInfoFragment();
		saleHelpFragment = new SaleHelpFragment();
		saleSyncFragment = new SaleSyncFragment();
		salePrintSettingFragment = new SalePrinterSettingFragment();
		posSettingFragment = new PosSettingFragment();
		salePaySettingFragment = new SalePaySettingFragment();
		saleUpdateFragment = new SaleUpdateFragment();
		saleDeleteFragment = new SaleDeleteFragment();
		saleSettingSteelyardFragment = new SaleSteelyardSettingFragment();
		mFeedback = FeedbackAPI.getFeedbackFragment();
		userBiz = new LocalUserManager();
	}

	@Override
	protected void initView() {
		super.initView();
		customActionBar = findView(R.id.custom_actionbar);
		txtShopName = findView(R.id.txt_shop_name);
		txtSaleName = findView(R.id.txt_sale_name);
		txtVersionName = findView(R.id.txt_version_name);
		txtShopInfo = findView(R.id.txt_left_menu_shop_info);
		txtHelpInfo = findView(R.id.txt_left_menu_helper);
		txtFeedBack = findView(R.id.txt_left_menu_feedback);
		txtPrint = findView(R.id.txt_left_menu_print);
		txtPos = findView(R.id.txt_left_menu_pos);
		txtAlipayAuth = findView(R.id.txt_left_menu_alipay_auth);
		txtUpdate = findView(R.id.txt_left_menu_update);
		txtDelete = findView(R.id.txt_left_menu_delete);
		txtSteelyard = findView(R.id.txt_left_menu_steelyard);
		viewSync = findView(R.id.view_left_menu_sync);
		ivAppIcon = findView(R.id.iv_app_icon);

		// Each key here must match the string used in onClick and in findFragmentByName exactly; a
		// key missing from this map makes changeSelected return early, so the entry would do
		// nothing.
		textViewMap.put("SaleShopInfoFragment", txtShopInfo);
		textViewMap.put("SaleHelpFragment", txtHelpInfo);
		textViewMap.put("FeedbackFragment", txtFeedBack);
		textViewMap.put("PrinterSettingFragment", txtPrint);
		textViewMap.put("PosSettingFragment", txtPos);
		// This key is not the class name of salePaySettingFragment; it only has to stay identical
		// in all three places.
		textViewMap.put("SalePayKingdeeFragment", txtAlipayAuth);
		textViewMap.put("SaleUpdateFragment", txtUpdate);
		textViewMap.put("SaleDeleteFragment", txtDelete);
		textViewMap.put("SaleSteelyardSettingFragment", txtSteelyard);
		textViewMap.put("SaleSyncFragment", viewSync);

		// The logo depends on the build type: release, then trial, and any other build falls back
		// to the default logo.
		if (YSApplication.isReleaseBuild()) {
			ivAppIcon
					.setImageDrawable(getResources().getDrawable(
							R.drawable.login_logo_sale));
		} else if (YSApplication.isTrialBuild()) {
			ivAppIcon
					.setImageDrawable(getResources().getDrawable(
							R.drawable.login_logo_retail));
		} else {
			ivAppIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.login_logo));
		}

	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		txtVersionName.setText("V" + AppInfoUtils.getVersionName(this));
		// The shop and account names are filled only when an FDB exists; otherwise they keep the
		// layout's text.
		if (YSApplication.getFdb() != null) {
			txtShopName.setText(userBiz.getLogonNameByUserName(YSApplication
					.getFdbUseUserName()));
			txtSaleName.setText(YSApplication.getFdbName());
		}
		customActionBar.setTxtTitle(getString(R.string.shop_info));
		// lastName is still null here, so this first call passes the guard and adds the shop info
		// page.
		changeSelected("SaleShopInfoFragment");
		checkSync();

		// Rules for the two entries: a partner hides both; otherwise no FDB or a non-admin hides
		// both; an admin always sees pay; POS shows only for an admin on a non-Weipass device.
		// Example: a Weipass admin sees pay but not POS.
		if (PosSettings.getInstance().isPartner()) {
			txtAlipayAuth.setVisibility(View.GONE);
			txtPos.setVisibility(View.GONE);
		} else {
			if (PosSettings.getInstance().isWeipass()) {
				if (YSApplication.getFdb() == null || !YSApplication.getFdb().isAdmin()) {
					txtAlipayAuth.setVisibility(View.GONE);
					txtPos.setVisibility(View.GONE);
				} else {
					txtAlipayAuth.setVisibility(View.VISIBLE);
					txtPos.setVisibility(View.GONE);
				}
			} else {
				if (YSApplication.getFdb() == null || !YSApplication.getFdb().isAdmin()) {
					txtAlipayAuth.setVisibility(View.GONE);
					txtPos.setVisibility(View.GONE);
				} else {
					txtAlipayAuth.setVisibility(View.VISIBLE);
					txtPos.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		txtShopInfo.setOnClickListener(this);
		txtHelpInfo.setOnClickListener(this);
		txtFeedBack.setOnClickListener(this);
		txtPrint.setOnClickListener(this);
		txtPos.setOnClickListener(this);
		txtAlipayAuth.setOnClickListener(this);
		txtUpdate.setOnClickListener(this);
		txtDelete.setOnClickListener(this);
		txtSteelyard.setOnClickListener(this);
		viewSync.setOnClickListener(this);
		customActionBar
				.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

					@Override
					public void onBackClick() {
						SaleSettingActivity.this.finish();
					}

					@Override
					public void onRightClick() {
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public void finish() {
		mFeedback = null;
		FeedbackAPI.cleanFeedbackFragment();
		FeedbackAPI.cleanActivity();
		super.finish();
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each entry sets its title and then switches page; ids not listed fall to default and
		// change nothing.
		switch (v.getId()) {
		case R.id.txt_left_menu_shop_info:
			customActionBar.setTxtTitle(getString(R.string.shop_info));
			changeSelected("SaleShopInfoFragment");
			break;
		case R.id.txt_left_menu_helper:
			customActionBar.setTxtTitle(getString(R.string.helper));
			changeSelected("SaleHelpFragment");
			break;
		case R.id.txt_left_menu_feedback:
			customActionBar.setTxtTitle(getString(R.string.feedback));
			changeSelected("FeedbackFragment");
			break;
		case R.id.txt_left_menu_print:
			customActionBar.setTxtTitle(getString(R.string.print_setting));
			changeSelected("PrinterSettingFragment");
			break;
		case R.id.txt_left_menu_pos:
			customActionBar.setTxtTitle(getString(R.string.sale_pos_setting));
			changeSelected("PosSettingFragment");
			break;
		case R.id.txt_left_menu_alipay_auth:
			customActionBar.setTxtTitle(getString(R.string.sale_pay_setting));
			changeSelected("SalePayKingdeeFragment");
			break;
		case R.id.txt_left_menu_update:
			customActionBar.setTxtTitle(getString(R.string.sale_app_update));
			changeSelected("SaleUpdateFragment");
			break;
		case R.id.txt_left_menu_delete:
			customActionBar
					.setTxtTitle(getString(R.string.sale_app_delete_data));
			changeSelected("SaleDeleteFragment");
			break;

		case R.id.txt_left_menu_steelyard:
			customActionBar.setTxtTitle(getString(R.string.steelyard_setting));
			changeSelected("SaleSteelyardSettingFragment");
			break;

		case R.id.view_left_menu_sync:
			customActionBar.setTxtTitle(getString(R.string.sale_sync_list));
			changeSelected("SaleSyncFragment");
			break;
		default:
			break;
		}
	}

	/**
	 * Pages are hidden, never removed, so each one keeps its state between visits. The page is
	 * looked up by its key both as a tag and as a field, and it is added on first use or shown if
	 * already added.
	 */
	private void swtichFragment(String name) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Hides only when both keys are set and they differ; the previous page is found through
		// the tag it was added with.
		if (!TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(name)
				&& !name.equals(lastName)) {
			Fragment lastFragment = getSupportFragmentManager()
					.findFragmentByTag(lastName);
			if (lastFragment != null) {
				transaction.hide(lastFragment);
			}
		}

		Fragment fragment = findFragmentByName(name);
		if (fragment != null) {
			// The key is passed as the tag here so that a later findFragmentByTag(lastName) can
			// find this page to hide it.
			if (!fragment.isAdded()) {
				transaction.add(R.id.setting_content_view,
						fragment, name).commit();
			} else {
				transaction.show(fragment).commit();
			}
		}
	}

	/**
	 * Returns the field held for the key, or null for an unknown key; "FeedbackFragment" yields
	 * mFeedback, which is null once finish has run.
	 */
	private Fragment findFragmentByName(String name) {
		Fragment fragment = null;
		switch (name) {
		case "SaleShopInfoFragment":
			fragment = shopInfoFragment;
			break;
		case "SaleHelpFragment":
			fragment = saleHelpFragment;
			break;
		case "FeedbackFragment":
			fragment = mFeedback;
			break;
		case "PrinterSettingFragment":
			fragment = salePrintSettingFragment;
			break;
		case "PosSettingFragment":
			fragment = posSettingFragment;
			break;
		case "SalePayKingdeeFragment":
			fragment = salePaySettingFragment;
			break;
		case "SaleSyncFragment":
			fragment = saleSyncFragment;
			break;
		case "SaleUpdateFragment":
			fragment = saleUpdateFragment;
			break;
		case "SaleDeleteFragment":
			fragment = saleDeleteFragment;
			break;
		case "SaleSteelyardSettingFragment":
			fragment = saleSettingSteelyardFragment;
			break;
		default:
			break;
		}

		return fragment;
	}

	private void jumpToWeb(String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	/** 改变选中TextView状态，并改变右侧内容布局 */
	private void changeSelected(String name) {
		// No-op for an empty key, the page already shown, or a key with no menu view, so clicking
		// the current entry again runs no transaction.
		if (TextUtils.isEmpty(name) || name.equals(lastName)
				|| textViewMap.get(name) == null) {
			return;
		}
		textViewMap.get(name).setSelected(true);
		if (!TextUtils.isEmpty(lastName) && textViewMap.get(lastName) != null) {
			textViewMap.get(lastName).setSelected(false);
		}
		// Must run before lastName is updated, because swtichFragment reads lastName to find the
		// page to hide.
		swtichFragment(name);
		lastName = name;
	}

	/** 检查同步 */
	private void checkSync() {
		// updateUnsyncData runs through TaskExecutor with the member and sale-list bits combined
		// by OR. The visibility change is posted to the UI handler because views must be changed
		// on the UI thread. The sync entry shows only when the failure count is above zero.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				SynchManager.updateUnsyncData(SynchManager.BIT_SALEMEMBER
						| SynchManager.BIT_SA_LIST);
				getUiHandler().post(new Runnable() {

					@Override
					public void run() {
						if (SynchManager.getSyncFailNumber() > 0) {
							viewSync.setVisibility(View.VISIBLE);
						} else {
							viewSync.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}
}
