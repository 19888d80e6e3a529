/*
 * Lets the user view and save a POS serial number kept in system preferences under the key
 * "sale_pos_sn". The field is filled from the stored value when the view is created. Confirm
 * writes the trimmed text back, hides the keyboard, and then either closes the activity on tablets
 * or asks the home callback to return.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;

public class PosSettingFragment extends BaseFragment implements View.OnClickListener {

	private Button btnConfirm;
	private EditText editSN;
	/**
	 * Set from outside through setComeBackHomeCallback; when it is null, a phone-layout save stays
	 * on this screen.
	 */
	private HomeReturnListener mComeBackHomeCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_pos_setting, container, false);
		initView(view);
		setDefaultValues();
		return view;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		editSN = (EditText) findView(view, R.id.edit_sn);
		btnConfirm = (Button) findView(view, R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
	}
	
	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		// An absent key yields an empty field rather than null text.
		String snValue = PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.system, "sale_pos_sn", "");
		editSN.setText(snValue);
	}
	
	@Override
	protected void bindEvents() {
		super.bindEvents();
	}
	
	public void setComeBackHomeCallback(
			HomeReturnListener mComeBackHomeCallback) {
		this.mComeBackHomeCallback = mComeBackHomeCallback;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm://确认
			// The value is trimmed before saving, so input of only spaces is stored as an empty
			// string.
			PreferencesUtil.getInstance().putString(PreferencesUtil.PrefType.system, "sale_pos_sn", editSN.getText().toString().trim());
			((BaseFragmentActivity)getActivity()).hideSoftInput();
			editSN.clearFocus();
			editSN.setSelected(false);
			showToast(getString(R.string.save_succeed));
			
			// On a tablet the whole hosting activity is finished. On a phone the fragment instead
			// asks the registered home callback to navigate back, passing 100.
			if(OrientationManager.getInstance().isTablet()){
				getActivity().finish();
			}else{
				if(mComeBackHomeCallback != null){
					mComeBackHomeCallback.onComeBackHome(100);
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Hides the keyboard when the view is torn down so it does not stay open over the next
		// screen; this assumes the host is a BaseFragmentActivity.
		super.onDestroyView();
		((BaseFragmentActivity) getActivity()).hideSoftInput();
	}
	
}
