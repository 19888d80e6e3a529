/*
 * Holds one payment transaction: its type code, success flag, raw request and response bytes (up
 * and down), an optional response code and a map of named result fields. The record can be saved
 * in two ways: write/read send only the two byte arrays through a little-endian stream, while
 * toMap and the map constructor round-trip every field under the keys "isOK", "up", "down",
 * "type", "rc.code", "rc.info" and "result". A static alias table maps receipt labels in English
 * and Chinese to canonical field names, so fixName and getByFixName find result entries by any
 * listed label.
 */
package com.jalrarix.pay.UnionPay;

import com.jalrarix.pay.iso8583.RespCode;
import com.jalrarix.poscore.util.LEDataInputStream2;
import com.jalrarix.poscore.util.LEDataOutputStream;

import java.util.HashMap;
import java.util.Locale;

public class TradingItem {
	/**
	 * Canonical field keys; many of them are targets of the alias table below, so fixName resolves
	 * labels to exactly these strings.
	 */
	public static final String I_MerchantName = "MerchantName";
	public static final String I_CardAcceptorIdentificationCode = "CardAcceptorIdentificationCode";
	public static final String I_CardAcceptorTerminalIdentification = "CardAcceptorTerminalIdentification";
	public static final String I_AcquiringInstitutionIdentificationCode = "AcquiringInstitutionIdentificationCode";
	public static final String I_PrimaryAccountNumber = "PrimaryAccountNumber";
	public static final String I_CardSequenceNumber = "CardSequenceNumber";
	public static final String I_DateOfExpired = "DateOfExpired";
	public static final String I_BatchNumber = "BatchNumber";
	public static final String I_SystemTraceAuditNumber = "SystemTraceAuditNumber";
	public static final String I_LocalDateOfTransaction = "LocalDateOfTransaction";
	public static final String I_LocalTimeOfTransaction = "LocalTimeOfTransaction";
	public static final String I_AuthorizationIdentificationResponseCode = "AuthorizationIdentificationResponseCode";
	public static final String I_RetrievalReferenceNumber = "RetrievalReferenceNumber";
	public static final String I_AmounOfTransactions = "AmounOfTransactions";
	public static final String I_AdditionalResponseData = "AdditionalResponseData";
	public static final String I_BalancAmount = "BalancAmount";
	public static final String I_BalancAmount_ACCOUNT_TYPE = "BalancAmount_ACCOUNT-TYPE";
	public static final String I_BalancAmount_AMOUNT_TYPE = "BalancAmount_AMOUNT-TYPE";
	public static final String I_BalancAmount_CURRENCY_CODE = "BalancAmount_CURRENCY-CODE";
	public static final String I_BalancAmount_AMOUNT_SIGN = "BalancAmount_AMOUNT-SIGN";
	public static final String I_BalancAmount_AMOUNT = "BalancAmount_AMOUNT";
	
	public static final String I_CurrencyCodeOfTransaction = "CurrencyCodeOfTransaction";
	
	public static final String I_DateOfSettlement = "DateOfSettlement";
	public static final String I_ResponseCode = "ResponseCode";
	
	public static final String I_Track2Data = "Track2Data";

	public static final String I_Track3Data = "Track3Data";
	public static final String I_PINData = "PINData";
	public static final String I_SecurityRelatedControlInformation = "SecurityRelatedControlInformation";
	public static final String I_PointOfServiceConditionMode = "PointOfServiceConditionMode";
	public static final String I_PointOfServiceEntryMode = "PointOfServiceEntryMode";
	
	public static final String I_WX_ZFB_Type = "wx_zfb_type";
	 
	public static final String I_PointOfServicePINCaptureCode = "PointOfServicePINCaptureCode";
	public static final String I_ChannelPayAccount = "ChannelPayAccount";
	public static final String I_ChannelOrderNo = "ChannelOrderNo";
	public static final String TransactionProcessingCode = "TransactionProcessingCode";
	
	public static final String I_ISS_NO = "ISS_NO";
	public static final String I_ACQ_NO = "ACQ_NO";
	
	public static final String I_OrderNo = "orderNo";
	public static final String I_QrCode = "qrCode";
	public static final String I_OrderStatus = "orderStatus";
	public static final String I_PayVouchNo = "payVouchNo";
	
	/**
	 * Values for the type field; TYPE_YuEChaXun and TYPE_Refund reuse 6 and 10, so a switch on
	 * type can list only one name of each pair.
	 */
	public static final int TYPE_TmkDownload = 4;
	public static final int TYPE_QianDao = 5;
	public static final int TYPE_ChaXunYuE = 6;
	public static final int TYPE_YuEChaXun = TYPE_ChaXunYuE;
	public static final int TYPE_XiaoFei = 7;
	public static final int TYPE_XiaoFeiCheXiao = 8;
	public static final int TYPE_PiJieSua = 9;
	public static final int TYPE_TuiHuo = 10;
	public static final int TYPE_Refund = TYPE_TuiHuo;
	public static final int TYPE_YuShouQuan = 11;
	public static final int TYPE_YuShouQuanWanChengTongZhi = 12;
	public static final int TYPE_YuShouQuanWanChengQingQiu = 13;
	public static final int TYPE_YuShouQuanWanChengCheXiao = 14;
	public static final int TYPE_YuShouQuanCheXiao = 15;
	public static final int TYPE_QianTui = 20;
	public static final int TYPE_ChongZhi = 21;
	public static final int TYPE_XiaoFei_UnionWallet = 22;
	public static final int TYPE_XiaoFeiCheXiao_UnionWallet = 23;
	public static final int TYPE_WeChat_XiaoFei = 24;
	public static final int TYPE_WeChat_XiaoFeiCheXiao = 25;
	public static final int TYPE_Alipay_XiaoFei = 26;
	public static final int TYPE_Alipay_XiaoFeiCheXiao = 27;
	
	public static final int TYPE_EDC = 28;
	
	public int type;
	/**
	 * In toMap this flag is encoded only by the presence of the "isOK" key, not by a boolean
	 * value.
	 */
	public boolean isOK;
	public byte[] up;
	public byte[] down;
	public RespCode respCode;
	public HashMap<String, String> result = new HashMap<String, String>();

	/**
	 * A null value removes the key rather than storing null, so this method never leaves a null
	 * value in result; a later get returns null either way.
	 */
	public void putResult(String key,String value) {
	    if(value==null){
	        this.result.remove(key);
	    }else
	        this.result.put(key, value);
	}

	public TradingItem ( int type) {
		this.type = type;
	}

	public TradingItem(HashMap<String, Object> map) {
		// Any non-null value counts as true, which matches toMap storing an empty string.
		isOK = map.get("isOK") != null;
		up = (byte[]) map.get("up");
		down = (byte[]) map.get("down");
		// Unboxing throws NullPointerException when the map has no "type" entry.
		type = (Integer) map.get("type");

		String code = (String) map.get("rc.code");
		String info = (String) map.get("rc.info");

		// respCode is rebuilt only when a code is present; info may still be null.
		if (code != null)
			respCode = new RespCode(code, info);

		// The map's own object becomes result, so a map without "result" leaves result null.
		result = (HashMap<String, String>) map.get("result");
	}

	/**
	 * Only up and down are written, in this order, which read must follow; type, isOK, respCode
	 * and result are not part of this stream form.
	 */
	public void write(LEDataOutputStream out) {
		out.writeObject(up);
		out.writeObject(down);
	}

	public void read(LEDataInputStream2 in) {
		up = (byte[]) in.readObject();
		down = (byte[]) in.readObject();
	}

	/**
	 * Inverse of the map constructor; the arrays and the result map are put by reference, so
	 * changes through the returned map affect this item.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (isOK)
			map.put("isOK", "");

		map.put("up", up);
		map.put("down", down);
		map.put("type", type);

		if (respCode != null) {
			map.put("rc.code", respCode.getCode());
			map.put("rc.info", respCode.getErrInfo());
		}
		map.put("result", result);
		return map;
	}
	
	// Pairs of canonical field name and its ';'-separated aliases
	static private final String[] NAMES = {
			I_MerchantName,
			"MERCHANT NAME;商户名称;特约商户名称;商户名;特约商户名", 
			"CardAcceptorIdentificationCode",
			"MERCHANT NO;商户编号;特约商户编号;受卡方标识码;商户号",
			I_CardAcceptorTerminalIdentification,  
			"TERMINAL NAME;TERMINAL NO;终端机编号;终端编号;终端号;受卡机终端标识码",    
			I_ACQ_NO, "ACQ INSTITUTE;收单机构;收单行标识码;收单行",
			I_ISS_NO, "ISS;发卡机构;发卡行标识码;发卡行", 
			I_PrimaryAccountNumber, "CARD NO;卡号;主账号", 
			 
			I_CardSequenceNumber, "CARD SEQUENCE;卡片序列号;卡序列号",
			I_DateOfExpired, "EXP DATE;卡有效期;有效期",
			I_BatchNumber, "BATCH NO;交易批次号;批次号", 
			I_SystemTraceAuditNumber, "VOUCHER NO;交易凭证号;凭证号;流水号;受卡方系统跟踪号", 
			I_LocalDateOfTransaction, "DATE;交易日期;日期;受卡方所在地日期", 
			I_LocalTimeOfTransaction, "TIME;交易时间;时间;受卡方所在地时间", 
			I_AuthorizationIdentificationResponseCode, "AUTH NO;授权码;授权标识应答码;授权标识",
			I_RetrievalReferenceNumber, "REFER NO;参考号;检索参考号",
			I_AmounOfTransactions, "AMOUNT;金额;交易金额;总金额;总计",
			I_BalancAmount, "余额;账户余额", 
			"JieJiAmout", "借记金额;借记总金额", 
			"JieJiCount", "借记数;借记总数;借记总笔数;借记笔数",
			
			"DaiJiAmout","贷记金额;贷记总金额", 
			"DaiJiCount", "贷记数;贷记总数;贷记总笔数;贷记笔数", 
			
			"XiaoFeiAmount", "消费金额;消费总金额", 
			"XiaoFeiCount", "消费数;消费总数;消费总笔数;消费笔数", 
			"XiaoFeiCheXiaoAmount", "消费撤销金额;消费撤销总金额;撤销金额;撤销总金额", 
			"XiaoFeiCheXiaoCount", "消费撤销数;消费撤销总数;消费撤销总笔数;消费撤销笔数;撤销数;撤销总数;撤销总笔数;撤销笔数", 
			
			"YuShouQuanWanChengQingQiuAmount", "预授权完成请求金额;预授权完成请求总金额", 
			"YuShouQuanWanChengQingQiuCount", "预授权完成请求数;预授权完成请求总数;预授权完成请求总笔数;预授权完成请求笔数", 
			"YuShouQuanWanChengCheXiaoAmount", "预授权完成撤销金额;预授权完成撤销总金额", 
			"YuShouQuanWanChengCheXiaoCount", "预授权完成撤销数;预授权完成撤销总数;预授权完成撤销总笔数;预授权完成撤销笔数",
			
			"TuiHuoAmount", "退货金额;退货总金额",
			"TuiHuoCount", "退货数;退货总数;退货笔数;退货总笔数", 
			
			"totalCount", "总数;总笔数",
			I_QrCode,"二维码",
			I_OrderNo,"订单号",
			"qrType","二维码类型",
			"orderStauts","订单状态",
			"thirdSerialNo","第三方订单号",
	};
	/**
	 * Simplified alias (see toSimple) to canonical name, filled once when the class loads.
	 */
	private static final HashMap<String, String> map = new HashMap<String, String>();
	static {
	    
		// NAMES is read as name/alias pairs, so its length must be even or NAMES[i + 1] throws
		// during class initialisation.
		for (int i = 0; i < NAMES.length; i += 2) {
			String name = NAMES[i];
			String[] args = NAMES[i + 1].split(";");
			for (String key : args) {
				// If one simplified alias appeared in two pairs, the later pair would win, because
				// put overwrites.
				map.put(toSimple(key),name);
				 // The canonical name also maps to itself, so "primary_account_number" resolves;
				 // this is repeated for every alias with the same outcome.
				 map.put(toSimple(name), name);
			}
		}
	}

	
	/**
	 * For example "card_no" becomes "card no", then "cardno", then "CARDNO", which matches the
	 * stored form of the alias "CARD NO". Uppercasing uses the default locale, so the result for
	 * letters such as "i" can vary with the device locale.
	 */
	private static String toSimple(String key) {
		return key.replace('.', ' ').replace('_', ' ')
				.replace(" ", "").toUpperCase(Locale.getDefault());
	}

	public final static String fixName(String key) {
		// A raw hit happens only when the key already equals a simplified form, e.g. a Chinese
		// label with no spaces.
		String name = map.get(key);
		if (name == null) {
			String simple = toSimple(key);
			name = map.get(simple);
			if (name == null){
				
				// Unknown labels pass through unchanged, so they are used as result keys exactly
				// as given.
				name = key;}
		}
		return name;
	}

	/**
	 * For example "Card No" simplifies to "CARDNO", resolves to "PrimaryAccountNumber", and that
	 * entry of result is returned, or null if absent.
	 */
	public String getByFixName(String key) {
		key = fixName(key);
		return result.get(key);
	}
}
