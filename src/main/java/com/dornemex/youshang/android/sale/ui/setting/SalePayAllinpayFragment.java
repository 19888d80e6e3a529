/*
 * Shows and edits the two Allinpay payment setups: online payment credentials and POS terminal
 * details. Each setup is drawn from PosSettings as masked values plus an on/off button style, and
 * redrawn when its settings dialog is dismissed. The fragment is registered with ErrorCodeNotifier
 * from onCreate to onDestroy; messages it receives are re-posted to the UI handler, where code
 * 1012001 blanks the online fields.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

public class SalePayAllinpayFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView txtOpenPOS;
	private TextView txtOpenOnline;
	private LinearLayout llPos;
	
	private TextView txtOnlineStoreNo;
	private TextView txtOnlineAppId;
	private TextView txtOnlineAppKey;
	
	private TextView txtPOSStoreNo;
	private TextView txtPOSTerminalNo;
	
	/**
	 * Created on first use and kept, so later taps reopen the same dialog instance.
	 */
	private AllinpayPosSettingDialog posDialog;
	private AllinpayOnlineSettingDialog onlineDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy, so event delivery covers the
		// fragment's whole lifetime, including while no view exists.
		ErrorCodeNotifier.register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_pay_allinpay_info, container, false);
		
		// initView must run before setOnlineView and setPosView, since both write to the text
		// views it looks up.
		initData();
		initView(view);
		setOnlineView();
		setPosView();
		bindEvents();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}
	
	private void initData() {
		
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		
		txtOpenPOS = (TextView) findView(view, R.id.txt_open_pos);
		txtOpenOnline = (TextView) findView(view, R.id.txt_open_online);
		llPos = (LinearLayout) findView(view, R.id.ll_pos);
		
		txtOnlineStoreNo = (TextView) findView(view, R.id.txt_online_store_no);
		txtOnlineAppId = (TextView) findView(view, R.id.txt_online_app_id);
		txtOnlineAppKey = (TextView) findView(view, R.id.txt_online_app_key);
		
		txtPOSStoreNo = (TextView) findView(view, R.id.txt_pos_store_no);
		txtPOSTerminalNo = (TextView) findView(view, R.id.txt_pos_terminal_no);
		
		txtOpenPOS.setOnClickListener(this);
		txtOpenOnline.setOnClickListener(this);
		
		// The POS section is shown only when PosSettings reports a Weipass device; its text is
		// still set either way.
		if(PosSettings.getInstance().isWeipass()){
			llPos.setVisibility(View.VISIBLE);
		}else {
			llPos.setVisibility(View.GONE);
		}
	}
	
	protected void setOnlineView() {
		
		// The stored trade type is copied into PosSettings on each redraw, so the session value
		// follows preferences. A missing key gives "" and the off state.
		String tradeType = PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.service, "SALE_TRADE_TYPE", "");
		PosSettings.getInstance().setPayType(tradeType);
		
		// Online is shown as on only when the trade type is exactly "allinpay". Each credential
		// passes through maskIdNumber before display.
		if("allinpay".equals(tradeType)) {
			String onlineStoreNo = PosSettings.getInstance().getOnlineStoreNo();
			String onlineAppId = PosSettings.getInstance().getOnlineAppId();
			String onlineAppKey = PosSettings.getInstance().getOnlineAppKey();
			
			txtOnlineStoreNo.setText(getString(R.string.sale_store_id_and, StringUtil.maskIdNumber(onlineStoreNo)));
			txtOnlineAppId.setText(getString(R.string.sale_allinpay_appid_and, StringUtil.maskIdNumber(onlineAppId)));
			txtOnlineAppKey.setText(getString(R.string.sale_allinpay_appkey_and, StringUtil.maskIdNumber(onlineAppKey)));
			txtOpenOnline.setTextColor(getResources().getColor(R.color.sale_text_light_blue));
			txtOpenOnline.setText(getString(R.string.sale_pay_setting_on));
			txtOpenOnline.setBackgroundResource(R.drawable.seletor_sale_btn_blue_line);
		} else {
			txtOnlineStoreNo.setText("");
			txtOnlineAppId.setText("");
			txtOnlineAppKey.setText("");
			txtOpenOnline.setTextColor(getResources().getColor(R.color.white));
			txtOpenOnline.setText(getString(R.string.sale_pay_setting_off));
			txtOpenOnline.setBackgroundResource(R.drawable.selector_sale_btn_blue);
		}
	}
	
	protected void setPosView() {
		String posStoreNo = PosSettings.getInstance().getPosStoreNo();
		String terminalNo = PosSettings.getInstance().getPosTerminalNo();
		String secretKey = PosSettings.getInstance().getSecretKey();
		
		// The POS setup counts as on only when store number, terminal number and secret key are
		// all non-empty. The secret key is never displayed, only checked.
		if(!TextUtils.isEmpty(posStoreNo) && !TextUtils.isEmpty(terminalNo) && !TextUtils.isEmpty(secretKey)) {
			
			txtPOSStoreNo.setText(getString(R.string.sale_store_id_and, StringUtil.maskIdNumber(posStoreNo)));
			txtPOSTerminalNo.setText(getString(R.string.sale_terminal_no_and, StringUtil.maskIdNumber(terminalNo)));
			txtOpenPOS.setTextColor(getResources().getColor(R.color.sale_text_light_blue));
			txtOpenPOS.setText(getString(R.string.sale_pay_setting_on));
			txtOpenPOS.setBackgroundResource(R.drawable.seletor_sale_btn_blue_line);
		} else {
			txtPOSStoreNo.setText("");
			txtPOSTerminalNo.setText("");
			txtOpenPOS.setTextColor(getResources().getColor(R.color.white));
			txtOpenPOS.setText(getString(R.string.sale_pay_setting_off));
			txtOpenPOS.setBackgroundResource(R.drawable.selector_sale_btn_blue);
		}
	}
	
	@Override
	protected void bindEvents() {
		super.bindEvents();
	}
	
	private void loadData() {
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_open_online:
			showAllinpaySettingOnlineDialog();
			break;
		case R.id.txt_open_pos:
			showAllinpaySettingPOSDialog();
			break;

		default:
			break;
		}
		
	}
	
	@EventBusSubscribe
	public void onEventBusReceive(Message msg) {
		// Re-sent through the UI handler, which suggests the event may arrive off the main thread;
		// the fields are copied because the incoming Message object is not reused.
		getUiHandler().sendMessage(getUiHandler().obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
	}
	
	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
			// Only this code is acted on; every other code goes straight to the base class.
			case 1012001: {
				// 清除已配置的通联信息
				refreshAllinpayText();
				break;
			}
			default: {
				break;
			}
		}
		return super.uiHandlerCallback(msg);
	}
	
	/**
	 * 设置通联的值为空
	 */
	private void refreshAllinpayText() {
		txtOnlineStoreNo.setText("");
		txtOnlineAppId.setText("");
		txtOnlineAppKey.setText("");
		txtOpenOnline.setText(getString(R.string.sale_pay_setting_off));
		txtOpenOnline.setTextColor(getResources().getColor(R.color.white));
		txtOpenOnline.setBackgroundResource(R.drawable.selector_sale_btn_blue);
		
		// Dropping the cached dialog makes the next tap build a new online dialog instead of
		// reopening the old one.
		onlineDialog = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ErrorCodeNotifier.unregister(this);
	}
	
	private void showAllinpaySettingPOSDialog() {
		if(posDialog == null) {
			posDialog = new AllinpayPosSettingDialog(getActivity());
			// The listener is attached once when the dialog is created, so every later dismissal
			// also refreshes the POS rows from PosSettings.
			posDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setPosView();
				}
			});
		}
		
		posDialog.show();
	}
	
	private void showAllinpaySettingOnlineDialog() {
		if(onlineDialog == null) {
			onlineDialog = new AllinpayOnlineSettingDialog(getActivity());
			onlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Re-reading settings on dismiss shows whatever the dialog saved, or the
					// unchanged state if it was cancelled.
					setOnlineView();
				}
			});
		}
		
		onlineDialog.show();
	}
}
