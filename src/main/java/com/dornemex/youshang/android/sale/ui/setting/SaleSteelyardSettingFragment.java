/*
 * Lets the user pick the scale's port and weight unit, with one port and one unit highlighted at a
 * time. initView reads the stored values from SaleSession and highlights the matching views.
 * onClick moves the highlight, updates the field and writes both values back to SaleSession on
 * every click.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

/**
 * 电子秤设置Fragment
 */
public class SaleSteelyardSettingFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = SaleSteelyardSettingFragment.class
			.getSimpleName();

	private TextView txtCom1;
	
	private TextView txtCom2;
	
	private TextView txtUsb0;
	
	private TextView txtUsb1;
	
	private TextView txtUnitKg;
	
	private TextView txtUnitG;
	
	/**
	 * Becomes "kg" or "g" after a click; before that it holds whatever SaleSession returned.
	 */
	private String mUnitType;
	
	/**
	 * Device path of the chosen port; it keeps the stored value until a port entry is clicked.
	 */
	private String mPortType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_sale_steelyard_setting, container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		txtCom1 = findView(rootView, R.id.txt_com1);
		txtCom2 = findView(rootView, R.id.txt_com2);
		txtUsb0 = findView(rootView, R.id.txt_usb0);
		txtUsb1 = findView(rootView, R.id.txt_usb1);
		txtUnitKg= findView(rootView, R.id.txt_unit_kg);
		txtUnitG = findView(rootView, R.id.txt_unit_g);
		txtCom1.setOnClickListener(this);
		txtCom2.setOnClickListener(this);
		txtUsb0.setOnClickListener(this);
		txtUsb1.setOnClickListener(this);
		txtUnitKg.setOnClickListener(this);
		txtUnitG.setOnClickListener(this);
		
		
		mUnitType = SaleSession.getInstance().getUnitType();
		mPortType = SaleSession.getInstance().getPortType();
		
		// ttyS2 highlights COM2, ttyS1 highlights COM1 and ttyUSB1 highlights USB1. Any other
		// value, null included, highlights USB0 but leaves mPortType unchanged.
		if ("/dev/ttyS2".equals(mPortType)) {
			txtCom1.setSelected(false);
			txtCom2.setSelected(true);
			txtUsb0.setSelected(false);
			txtUsb1.setSelected(false);
		} else if ("/dev/ttyS1".equals(mPortType)) {
			txtCom1.setSelected(true);
			txtCom2.setSelected(false);
			txtUsb0.setSelected(false);
			txtUsb1.setSelected(false);
		} else if ("/dev/ttyUSB1".equals(mPortType)) {
			txtCom1.setSelected(false);
			txtCom2.setSelected(false);
			txtUsb0.setSelected(false);
			txtUsb1.setSelected(true);
		} else {
			txtCom1.setSelected(false);
			txtCom2.setSelected(false);
			txtUsb0.setSelected(true);
			txtUsb1.setSelected(false);
		}
		
		// Any unit other than "kg", null included, highlights grams.
		if ("kg".equals(mUnitType)) {
			txtUnitG.setSelected(false);
			txtUnitKg.setSelected(true);
		} else {
			txtUnitG.setSelected(true);
			txtUnitKg.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_com1:
			txtCom1.setSelected(true);
			txtCom2.setSelected(false);
			txtUsb0.setSelected(false);
			txtUsb1.setSelected(false);
			// The COM entries map to ttyS1 and ttyS2, and the USB entries map to ttyUSB0 and
			// ttyUSB1.
			mPortType = "/dev/ttyS1";
			break;
		case R.id.txt_com2:
			txtCom1.setSelected(false);
			txtCom2.setSelected(true);
			txtUsb0.setSelected(false);
			txtUsb1.setSelected(false);
			mPortType = "/dev/ttyS2";
			break;
		case R.id.txt_usb0:
			txtCom1.setSelected(false);
			txtCom2.setSelected(false);
			txtUsb0.setSelected(true);
			txtUsb1.setSelected(false);
			mPortType = "/dev/ttyUSB0";
			break;
		case R.id.txt_usb1:
			txtCom1.setSelected(false);
			txtCom2.setSelected(false);
			txtUsb0.setSelected(false);
			txtUsb1.setSelected(true);
			mPortType = "/dev/ttyUSB1";
			break;
		case R.id.txt_unit_kg:
			txtUnitKg.setSelected(true);
			txtUnitG.setSelected(false);
			mUnitType = "kg";
			break;
		case R.id.txt_unit_g:
			txtUnitKg.setSelected(false);
			txtUnitG.setSelected(true);
			mUnitType = "g";
			break;
		default:
			break;
		}
		// Writes both values on every click, so choosing a unit also saves the current port again.
		// Example: a stored port of null followed by a click on kg saves ("kg", null).
		SaleSession.getInstance().setSteelyardPorts(mUnitType, mPortType);
	}
	
	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
		return super.procHandlerCallback(msg);
	}
}
