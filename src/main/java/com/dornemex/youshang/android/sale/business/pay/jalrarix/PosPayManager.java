/*
 * Runs card payments through the PosCore SDK. It initialises the SDK lazily from the PosSettings
 * credentials, then runs consume, consume-cancel and settlement as TaskExecutor tasks. Consume and
 * cancel report through ErrorCodeNotifier: 1011003 when a trade starts, and 1011004 with a
 * PosTradeResponse when it ends, coded "3030" for success or "-1-1" for failure. Progress text
 * goes out as 1011007. Settlement answers through TradeSettleCallback instead. The singleton
 * shares its PosCore, the initialized flag and one PosCallbackImpl across all trades. reset
 * discards the singleton, so the next getInstance builds a new manager that starts uninitialised.
 */
package com.dornemex.youshang.android.sale.business.pay.jalrarix;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeRequest;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeResponse;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.poscore.IPosCallBack;
import com.jalrarix.poscore.PinPadConfig;
import com.jalrarix.poscore.PosCore;
import com.jalrarix.poscore.impl.PosCoreFactory;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 手机POS刷卡支付管理类
 *
 */
public class PosPayManager {
	private static final String TAG = PosPayManager.class.getSimpleName();
	/**
	 * Only ensureInit sets this flag. A direct call to init leaves isReady false until ensureInit
	 * runs.
	 */
	private boolean initialized = false;
	private PinPadConfig pinPadConfig;
	private PosCore posCore;
	private PosCallbackImpl callback;
	private Context context;
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * manager.
	 */
	private static volatile PosPayManager instance;

	private PosPayManager() {
		context = YSApplication.getAppContext();
		callback = new PosCallbackImpl();
	}

	public static PosPayManager getInstance() {
		if (instance == null) {
			synchronized (PosPayManager.class) {
				if (instance == null) {
					instance = new PosPayManager();
				}
			}
		}
		return instance;
	}
	
	public boolean isReady() {
		return (initialized && posCore !=null);
	}

	/**
	 * POS初始化操作
	 */
	public boolean init(String storeNo, String terminalNo, String secretKey) {
		// If any credential is empty, init returns false and leaves posCore untouched. Otherwise
		// posCore is replaced by a new SDK instance even when posCore.init then throws, in which
		// case false is returned.
		boolean result = false;
		if (!TextUtils.isEmpty(storeNo) && !TextUtils.isEmpty(terminalNo)
				&& !TextUtils.isEmpty(secretKey)) {
			HashMap config = new HashMap();
			// Each extension key is PosConfig.Name_EX followed by a numeric suffix. The secret key
			// goes under the 8005 suffix.
			config.put(PosConfig.Name_EX + "1100", "cn.weipass.cashier");
			config.put(PosConfig.Name_EX + "1101", "com.jalrarix.cashiercoreapp.services.CoreAppService");
			config.put(PosConfig.Name_EX + "1053", context.getString(R.string.sale_jalrarix_print_settle_title2));
			config.put(PosConfig.Name_TerminalNo, terminalNo);
			config.put(PosConfig.Name_MerchantNo, storeNo);
			config.put(PosConfig.Name_EX + "8005", secretKey);
			Logger.log(TAG, "storeNo = " + storeNo);
			Logger.log(TAG, "terminalNo = " + terminalNo);
			Logger.log(TAG, "secretKey = ******");
			posCore = PosCoreFactory.newInstance(context, config);
			try {
				posCore.init(callback);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * jalrarix PIN输入键盘配置
	 */
	private  String buildPinPadConfig(String tipTitle) throws JSONException{
		// Builds a new PinPadConfig on every call, overwriting the field, and returns its
		// serialized configuration string for the SDK's customPwdConfig entry. The thirteen button
		// ids map to the jalrarix_keyboard layout. pwdBtn10 is the ensure button, pwdBtn12 is OK,
		// and the six tv_pwd views show the entered digits. The dialog times out after 60 * 1000 =
		// 60000 ms.
		pinPadConfig = new PinPadConfig(context);
		pinPadConfig.allBtnIds = new int[]{
				R.id.pwdBtn1,    R.id.pwdBtn2,    R.id.pwdBtn3,    R.id.pwdBtn4,
				R.id.pwdBtn5,    R.id.pwdBtn6,    R.id.pwdBtn7,    R.id.pwdBtn8,
				R.id.pwdBtn9,    R.id.pwdBtn10,   R.id.pwdBtn11,   R.id.pwdBtn12,
				R.id.pwdBtn_cancel   
		};
		
		pinPadConfig.btnEnsureId = R.id.pwdBtn10;
		pinPadConfig.btnOkId = R.id.pwdBtn12;
		pinPadConfig.btnCancelId = R.id.pwdBtn_cancel;
		pinPadConfig.titleOk = context.getString(R.string.ok);
		pinPadConfig.titleBackspace = context.getString(R.string.delete);
		pinPadConfig.layoutDialogId = R.layout.jalrarix_keyboard;
		pinPadConfig.dialogStyleId = R.style.jalrarix_normal_dialog;

		pinPadConfig.pkgName = context.getPackageName();

		pinPadConfig.tvPwdIds = new int[]{
				R.id.tv_pwd0, R.id.tv_pwd1, R.id.tv_pwd2,
				R.id.tv_pwd3, R.id.tv_pwd4, R.id.tv_pwd5,
		};
	
		pinPadConfig.expPinLenIn="0,6";
		
		//超时（毫秒）
		pinPadConfig.timeout = 60 * 1000; 
		
		pinPadConfig.setTxt(R.id.tv_title, tipTitle);	 //设置标题内容
        pinPadConfig.setTxt(R.id.tv_title2, "");
		
		//生成密码键盘配置信息
		return pinPadConfig.getConfString();
	}
	
	/**
	 * Until one attempt succeeds, every call re-reads the credentials from PosSettings and runs
	 * init again. After a success it returns true without touching the SDK.
	 */
	public boolean ensureInit() {
		if (initialized && posCore != null) {
			return true;
		} else {
			initialized = init(PosSettings.getInstance().getPosStoreNo(),
			PosSettings.getInstance().getPosTerminalNo(),
			PosSettings.getInstance().getSecretKey());
			return initialized;
		}
	}
	
	public void pay(final PosTradeRequest tradeRequest) {
		payWithCallback(tradeRequest, null);
	}
	
	/**
	 * Only trade types 1 (consume), 2 (cancel) and 5 (settle) do anything; other types are ignored
	 * silently. settleCallback is used only for type 5. A null request just posts an error message
	 * through showMessage.
	 */
	public void payWithCallback(final PosTradeRequest tradeRequest, final TradeSettleCallback settleCallback) {
		if (tradeRequest == null) {
			showMessage(context.getString(R.string.error_data));
		} else {
			final BigDecimal amount = tradeRequest.amount;	
			switch (tradeRequest.tradeType) {
			case 1: // 消费
				consume(tradeRequest.remark, amount);
				break;
			case 2: // 消费撤销
				cancelConsume(tradeRequest.remark, tradeRequest.amount, tradeRequest.outNo, tradeRequest.refNo);
				break;
			case 5: // 结算
				settle(settleCallback);
				break;
			}
		}
	}
	
	/**
	 * 消费操作
	 */
	private void consume(final String tradeNumber, final BigDecimal amount) {
		// Converts the amount to the SDK's integer string: it multiplies by AppConstants.HUNDRED
		// and renders with no decimal places. For example, 12.34 scaled by a hundred gives "1234".
		final String totalAmount = BigDecimalUtils.parseDecimal(DecimalUtils.multiply2(
				amount, AppConstants.HUNDRED), 0);

		// The trade's outNo is the current time formatted by DateUtils. It is posted with 1011003
		// on the caller's thread before the background task starts, so listeners know the id of
		// the trade whose 1011004 result will follow.
		String outNo = DateUtils.format(Calendar.getInstance().getTime());
		ErrorCodeNotifier.post(1011003, outNo);
		final String finalOutNo = outNo;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Initialisation runs on the worker thread. If it fails, a failure response
					// carrying the init-failed text is posted, and no PIN pad is shown.
					if (!ensureInit()) {
						ErrorCodeNotifier.post(1011004, new PosTradeResponse(
								"-1-1", finalOutNo, null, null,
								context.getString(R.string.sale_jalrarix_tip_init_failed)));
						return;
					}

					HashMap consumeConfig = new HashMap(); // 接口参数

					consumeConfig.put("outNo", finalOutNo);

					// 备注
					consumeConfig.put(PosConfig.Name_EX + "3001.7001", tradeNumber);
					
					String title = context.getString(R.string.sale_consume_amount_) + context.getString(R.string.sale_rmb)
							+ BigDecimalUtils.formatMoney(amount);
					consumeConfig.put("customPwdConfig", buildPinPadConfig(title));

					PosCore.RXiaoFei result = posCore.xiaoFei(totalAmount, consumeConfig, callback);

					// A result counts as this trade only if the SDK echoes the same outNo. A null
					// result or a different outNo posts a failure with no message.
					if (result == null || !finalOutNo.equals(result.get("outNo"))) {
						// 提交失败回调
						ErrorCodeNotifier.post(1011004, new PosTradeResponse(
								"-1-1", finalOutNo, null, null, null));
					} else {
						String tradeResultString = context.getString(R.string.sale_consume_success_)
								+ "\n" + context.getString(R.string.sale_card_no_) + result.primaryAccountNumber
								+ "\n" + context.getString(R.string.sale_ref_no_) + result.retrievalReferenceNumber
								+ "\n" + context.getString(R.string.sale_voucher_no_) + result.systemTraceAuditNumber
								+ "\n" + context.getString(R.string.sale_consume_amount_) + result.amounOfTransactions;
						String printText = null;
						if (result.exInfo != null) {
							// Field47 from exInfo becomes the print text. It stays null when the
							// SDK returns no exInfo.
							printText = result.exInfo.get("Field47");
							Logger.log(TAG, "field47 = " + printText);
						}
						PosTradeResponse tradeResponse = new PosTradeResponse("3030", finalOutNo,
								result.systemTraceAuditNumber, result.retrievalReferenceNumber,
								tradeResultString);
						tradeResponse.setPrintText(printText);
						// 提交成功回调
						ErrorCodeNotifier.post(1011004, tradeResponse);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 提交失败回调
					ErrorCodeNotifier.post(1011004, new PosTradeResponse(
							"-1-1", finalOutNo, null, null, e.getLocalizedMessage()));
				}
			}
		});
	}
	
	/**
	 * 消费撤销操作
	 */
	private void cancelConsume(final String tradeNumber,final BigDecimal amount, final String outNo, final String refNo) {
		// Cancelling needs both the original outNo and refNo. Without either, only a message is
		// shown and neither 1011003 nor 1011004 is posted.
		if (TextUtils.isEmpty(outNo) || TextUtils.isEmpty(refNo)) {
			showMessage(context.getString(R.string.sale_jalrarix_tip_consume_fail));
			return;
		}
		// Unlike consume, the start event carries null rather than the outNo.
		ErrorCodeNotifier.post(1011003, null);
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (!ensureInit()) {
						ErrorCodeNotifier.post(1011004, new PosTradeResponse(
								"-1-1", outNo, null, null,
								context.getString(R.string.sale_jalrarix_tip_init_failed)));
						return;
					}

					HashMap cancelConfig = new HashMap(); //接口参数
					
					cancelConfig.put("outNo", outNo);
					
					// 备注
					cancelConfig.put(PosConfig.Name_EX + "3001.7001", tradeNumber);

					String title = context.getString(R.string.print_return_amount) + context.getString(R.string.sale_rmb)
							+ BigDecimalUtils.formatMoney(amount);
					cancelConfig.put("customPwdConfig", buildPinPadConfig(title));
					
					// The SDK identifies the sale to cancel by refNo. Any non-null result is
					// treated as success, with no outNo comparison as in consume.
					PosCore.RXiaoFeiCheXiao result = posCore.xiaoFeiCheXiao(refNo, cancelConfig, callback);       
					if (result != null) {
						String tradeResultString = context.getString(R.string.sale_consume_cancel_success_)
								+ "\n" + context.getString(R.string.sale_card_no_) + result.primaryAccountNumber
								+ "\n" + context.getString(R.string.sale_ref_no_) + result.retrievalReferenceNumber
								+ "\n" + context.getString(R.string.sale_voucher_no_) + result.systemTraceAuditNumber
								+ "\n" + context.getString(R.string.sale_consume_amount_) + result.amounOfTransactions;
						String printText = null;
						if (result.exInfo != null) {
							printText = result.exInfo.get("Field47");
							Logger.log(TAG, "field47 = " + printText);
						}
						PosTradeResponse tradeResponse = new PosTradeResponse("3030", outNo,
								result.systemTraceAuditNumber, result.retrievalReferenceNumber,
								tradeResultString);
						tradeResponse.setPrintText(printText);
						//提交成功回调
						ErrorCodeNotifier.post(1011004, tradeResponse);
					} else {
						//提交失败回调
						ErrorCodeNotifier.post(1011004, new PosTradeResponse(
								"-1-1", outNo, null, null, null));
					}        
				} catch (Exception e) {
					e.printStackTrace();
					//提交失败回调
					ErrorCodeNotifier.post(1011004, new PosTradeResponse(
							"-1-1", outNo, null, null, e.getLocalizedMessage()));
				}
			}
		});
	}

	/**
	 * 结算操作
	 */
	private void settle(final TradeSettleCallback settleCallback) {

		// With a null settleCallback the task does nothing, not even initialisation. Otherwise
		// onSettled runs on the worker thread. It receives null when initialisation fails or the
		// SDK throws.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (settleCallback != null) {
					try {
						if (!ensureInit()) {
							settleCallback.onSettled(null);
							return;
						}
						
						PosCore.RPiJieSua result = posCore.piJieSuan(); //不传参
						
						settleCallback.onSettled(result);
					} catch (Exception e) {
						//提交失败回调
						e.printStackTrace();
						settleCallback.onSettled(null);
					}
				}
			}
		});
	}
	
	/**
	 * 内部类，通讯pos sdk接口
	 *
	 */
	class PosCallbackImpl implements IPosCallBack {
		/**
		 * 回调有信息提示
		 */
		@Override
		public void onInfo(String info) {
			// Forwards the SDK's prompt text unchanged as a 1011007 message.
			showMessage(info);
		}

		/**
		 * 回调通讯日志
		 */
		@Override
		public void onEvent(int event, Object[] data) {
			// Maps SDK event codes to localized progress messages. Event 4 reads data[0] but shows
			// nothing, and codes not listed are ignored.
			switch (event) {
				case 1: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_task_start));
					break;
				}
				case 2: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_task_end));
					break;
				}
				case 3: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_read_bank_inifo));
					break;
				}
				case 4: {
					String msg = (String) data[0];
					break;
				}
				case 5: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_communication_start));
					break;
				}
				case 6: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_communication_end));
					break;
				}
				case 100: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_plugin_download_start));
					break;
				}
				case 101: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_communication_end));
					break;
				}
				case 102: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_plugin_install_start));
					break;
				}
				case 103: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_plugin_install_end));
					break;
				}
				case 104: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_plugin_open_start));
					break;
				}
				case 105: {
					showMessage(context.getString(R.string.sale_jalrarix_tip_plugin_open_end));
					break;
				}
			}
		}
	}
	
	/**
	 * Receives the settlement result, or null on initialisation failure or error. It is called on
	 * a TaskExecutor thread.
	 */
	public interface TradeSettleCallback {
		void onSettled(PosCore.RPiJieSua settleResult);
	}
	
	/**
	 * 刷卡过程中的提示文字
	 */
	private void showMessage(String message) {
		// Logs the text and posts it as event 1011007. Progress, SDK prompts and request errors
		// all flow through here.
		Logger.log(TAG, message);
		ErrorCodeNotifier.post(1011007, message);
	}
	
	public static void reset() {
		// Only clears the static reference. The next getInstance builds a new manager that runs
		// init again on its first ensureInit.
		instance = null;
	}
}
