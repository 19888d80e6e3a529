/*
 * Turns server JSON into SettAcct objects and maps payment-way codes to display text and amounts.
 * parseArray reads SettAcctManager's fid-to-id map once per call, so an account already stored
 * locally keeps its local id. Every parsed account is marked dataType 1 and state 0, the same
 * values mergeAcct writes. The payment helpers key on the literal codes Alipay, Cash, Chinaums and
 * Weixin, which are the same ones findByNumber reduces to.
 */
package com.dornemex.youshang.android.scm.business.settacct;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettAcctUtils {

	public static List<SettAcct> parseList(JSONObject data) {
		List<SettAcct> accts = null;
		if (data == null) {
			// Null data gives null, but data without a "list" array gives an empty list, because
			// parseArray returns one for null.
			return accts;
		}
		JSONArray list = data.optJSONArray("list");
		accts = parseArray(list);
		return accts;
	}

	public static List<SettAcct> parseArray(JSONArray data) {
		List<SettAcct> accts = new ArrayList<SettAcct>();
		if (data == null) {
			return accts;
		}

		HashMap<Long, Long> localAcctsMap = ((SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT))
				.mapFidToId();

		for (int i = 0; i < data.length(); i++) {
			SettAcct acct = new SettAcct();
			JSONObject acctObj = data.optJSONObject(i);
			// If the server value is already a local fid, the local id is reused (fid 88 stored as
			// id 12 gives id 12). Otherwise the server value itself becomes the id.
			if (localAcctsMap != null && localAcctsMap.get(acctObj.optLong("")) != null) {
				acct.setId(localAcctsMap.get(acctObj.optLong("")));
			} else {
				acct.setId(acctObj.optLong(""));
			}
			acct.setFid(acctObj.optLong(""));
			acct.setName(acctObj.optString("name"));

			// A missing amount defaults to "0". Text rejected by StringUtil.isNullLiteral becomes
			// zero, while other non-numeric text makes the BigDecimal constructor throw
			// NumberFormatException.
			if (!StringUtil.isNullLiteral(acctObj.optString("amount", "0"))) {
				acct.setAmount(new BigDecimal(acctObj.optString("amount", "0")));
			} else {
				acct.setAmount(BigDecimal.ZERO);
			}

			// A missing date gives the epoch, time 0.
			acct.setBalanceDate(new Date(acctObj.optLong("date", 0l)));
			acct.setDataType(1);
			acct.setState(0);

			acct.setAcctId(acctObj.optLong("acctId"));
			acct.setIsDelete(acctObj.optBoolean("isDelete", false));
			acct.setNumber(acctObj.optString("number"));
			acct.setType(acctObj.optInt("type"));
			// Outside the sale version both flags are not set here and keep the model's defaults.
			if (YSApplication.isSaleVersion()) {
				// 1-可以打开支付界面，其他值或为设置或为不可打开，默认不可打开
				acct.setOnlinePay("1".equals(acctObj.optString("isScan")));
				// 1-显示刷卡，其他值或为设置或为不显示，默认不显示
				acct.setShowPay("1".equals(acctObj.optString("isPospay")));
			}
			accts.add(acct);
		}
		return accts;
	}

	public static boolean isAlipayAcct(Context mContext, SettAcct acct) {

		// Matches on the localized Alipay name, not on the number field that findByNumber uses.
		return mContext != null && acct != null
				&& mContext.getString(R.string.settacct_alipay)
						.equals(acct.getName());
	}

	/**
	 * 获取支付方式名称
	 */
	public static String getPayWayName(String payWay) {

		//默认是“实收金额”
		String payWayName = YSApplication.getAppContext().getString(R.string.sale_total_received);
		// An empty or unknown code keeps the default received-amount text.
		if (!TextUtils.isEmpty(payWay)) {
			if ("Alipay".equals(payWay)) {
				//支付宝
				payWayName = YSApplication.getAppContext().getString(R.string.sale_pay_way_alipay);
			} else if ("Cash".equals(payWay)) {
				//现金
				payWayName = YSApplication.getAppContext().getString(R.string.sale_pay_way_cash);
			} else if ("Chinaums".equals(payWay)) {
				payWayName = YSApplication.getAppContext().getString(R.string.sale_pay_way_chinaums);
			} else if ("Weixin".equals(payWay)) {
				//微信
				payWayName = YSApplication.getAppContext().getString(R.string.sale_pay_way_wechat);
			}
		}
		return payWayName;
	}

	/**
	 * 根据payWay及isCheckPay决定在支付方式后面添加的文字
	 *
	 * @param chargeId       不为空说明是线上支付
	 */
	public static String appendPaySuffix(String payDiscountTip, String payWay, String chargeId, String isCheckPay) {
		// For Weixin or Alipay, an isCheckPay value other than "allinpay" or "pay" appends
		// nothing. Codes other than these three always return the tip unchanged.
		if ("Weixin".equals(payWay) || "Alipay".equals(payWay)) {
			if ("allinpay".equals(isCheckPay)) {
				//通联支付
				payDiscountTip += YSApplication.getAppContext().getString(R.string.sale_pay_by_online_allinpay);
			} else if ("pay".equals(isCheckPay)) {
				if (!TextUtils.isEmpty(chargeId)) {
					//线上支付
					payDiscountTip += YSApplication.getAppContext().getString(R.string.sale_pay_by_online);
				} else {
					//手动输入
					payDiscountTip += YSApplication.getAppContext().getString(R.string.sale_pay_by_input);
				}
			}
		} else if ("Chinaums".equals(payWay)) {
			// Chinaums always gets the allinpay suffix, whatever isCheckPay is.
			payDiscountTip += YSApplication.getAppContext().getString(R.string.sale_pay_by_online_allinpay);
		}
		return payDiscountTip;
	}

	/**
	 * 根据选择的支付方式从SettleEntryHashMap中获取对应的收款
	 *
	 * @param settleEntryHashMap settleEntry<settacct,payment> hashMap
	 * @param payWay  支付方式
	 */
	public static BigDecimal findPayment(OrderHashMap<Long, SettleEntry> settleEntryHashMap, String payWay) {
		if (settleEntryHashMap != null && !TextUtils.isEmpty(payWay)) {
			// Returns the first entry in map order whose settlement equals payWay and whose
			// payment is not null.
			for (SettleEntry entry : settleEntryHashMap.entryList()) {
				if (payWay.equals(entry.getSettlement()) && entry.getPayment() != null) {
					return entry.getPayment();
				}
			}
		}
		// Zero is returned both for no match and for a null map or empty payWay, so the caller
		// cannot tell these cases from a real zero payment.
		return BigDecimal.ZERO;
	}
}
