/*
 * Converts receipt data between the server's JSON form and the local Receipt model, in both
 * directions. parseReceipts reads a download response into receipts with settlement and
 * verification entries, turning server ids into local ids through the assist, settlement-account
 * and contact DAOs from BizFactory. toUploadReceipts does the reverse for upload, turning local
 * ids back into server fids and setting an upload state. parseSuccessResults reads the server's
 * upload reply, whose tempId matches the local id that toUploadReceipts sent.
 */
package com.dornemex.youshang.android.scm.business.receipt;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.receipt.UploadReceipt;
import com.dornemex.youshang.android.scm.model.receipt.UploadSettleEntry;
import com.dornemex.youshang.android.scm.model.receipt.UploadVerificaEntry;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 收款单转换
 * 本类负责在同步的本地和远程模型转换（远程-》本地，本地-》远程）
 *
 */
public class ReceiptConverter {

	/**
	 * 解析远程数据成本地的模型
	 * @param jsonObject
	 */
	public static SoftReference<List<Receipt>> parseReceipts(JSONObject jsonObject) {
		// A null response gives null instead of an empty reference, while a response without
		// "list" gives an empty list, so callers must handle both.
		if(jsonObject == null) return null;
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		if(jsonArray == null) return new SoftReference<List<Receipt>>(new ArrayList<Receipt>());
		List<Receipt> receipts = new ArrayList<Receipt>();
		
		// The DAOs are looked up once per call and reused for every receipt and entry in the
		// batch.
		AssistManager assistManager = (AssistManager)BizFactory.getDao(BizFactory.BizType.ASSIST);
		SettAcctManager settAcctManager = (SettAcctManager)BizFactory.getCommonDao(BizFactory.BizType.SETTACCT);
		try {
			// Receipt ids start from the clock and the loop header adds one per receipt; if the
			// clock reads 1000, three receipts get ids 1000, 1001 and 1002.
			long id = System.currentTimeMillis();
			// Settlement entry ids come from one clock reading for the whole batch and step by
			// one per entry, so they do not overlap between receipts of the same batch.
			long settleEntryId = System.currentTimeMillis();

			for (int i = 0; i < jsonArray.length(); i++,id++) {
				Receipt receipt = new Receipt();
				JSONObject json = jsonArray.getJSONObject(i);
				
				// id
				receipt.setId(id);
				// 单据编码
				receipt.setFid(Long.valueOf(json.optString("billId")));
				// State 0 on a downloaded receipt, together with dataType 1 set below, makes
				// toUploadReceipts send state 3 or 4 depending on isCheck.
				receipt.setState(0);
				// 远程数据修改时间
				receipt.setModifyRemoteTime(new Date(json.optLong("modifyTime", 0)));
				// 本地数据修改时间
				receipt.setModifyTime(Calendar.getInstance().getTime());
				// 调整汇率
				receipt.setAdjustRate(Float.valueOf(json.optString("adjustRate", "0")));
				// 本次金额
				receipt.setAmount(new BigDecimal(json.optString("amount", "0")));
				// A missing amount, adjustRate or bhxAmount falls back to "0" instead of failing.
				receipt.setBhxAmount(new BigDecimal(json.optString("bhxAmount", "0")));
				
				// New formatters are built for each receipt; the bill date uses the device's
				// default time zone, while createDate is read with millisecond precision at a
				// fixed GMT+8 offset.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

				// 单据日期
				receipt.setBillDate(dateFormat.parse(json.optString("date")));
				// 单据编号
				receipt.setBillNo(json.optString("billNo"));
				// 单据类型
				receipt.setBillType(json.optString("billType"));
				// 往来单位
				receipt.setContack(((ContackBiz)BizFactory.getDao(BizFactory.BizType.CONTACK)).findFirstByField("fid", Long.valueOf(json.optString("buId"))));
				// 币别
				receipt.setCur(json.optString("cur"));
				// 汇率
				receipt.setCurRate(Float.valueOf(json.optString("curRate", "1")));
				// 数据类型
				receipt.setDataType(1);
				// 优惠金额
				receipt.setDeAmount(new BigDecimal(json.optString("deAmount")));
				// 说明
				receipt.setDesc(json.optString("desc"));
				// 核销金额
				receipt.setHxAmount(new BigDecimal(json.optString("hxAmount")));
				// 订单号
				receipt.setOrderNo(json.optString("orderNo"));
				
				// The receipt-level pay method is always 0; the real payment methods live on the
				// settlement entries below.
				receipt.setPayMethod(0L);
				// 收款状态
				receipt.setPayStatus(Integer.valueOf(json.optString("payStatus")));
				receipt.setSettleMan(json.optString("settleMan"));
				// 业务类型
				receipt.setTransType(json.optString("transType"));
				// 用户名
				receipt.setUserName(json.optString("userName"));
				// 凭证编码
				receipt.setVoucherId(Long.valueOf(json.optString("voucherId")));
				// 审核标记
				receipt.setIsCheck(json.optInt("isCheck", 0));
				// 审核人
				receipt.setCheckName(json.optString("checkName", ""));
				// 真实姓名
				receipt.setRealName(json.optString("realName", ""));
				//收款人id
				receipt.setPayeeId(json.optLong("payeeId", 0));
				//收款人name
				receipt.setPayeeName(json.optString("payeeName", ""));
				// 创建日期
				receipt.setCreateDate(TextUtils.isEmpty(StringUtil.nullToEmpty(json
						.optString("createDate"))) ? new Date(0)
						: sdf.parse(json.optString("createDate")));
				
				// 结算账户
				JSONArray settAcctArray = json.optJSONArray("settaccts");
				// A fresh list is made for each receipt and attached even when "settaccts" is
				// absent, so a parsed receipt never has a null settlement list, which
				// toUploadReceipts iterates without a check.
				SettleEntry tempSEntry = null;
				List<SettleEntry> settleEntries = new ArrayList<SettleEntry>();
				
				if(settAcctArray != null) {
					// In each entry "order" is read with getString, so a missing order throws
					// JSONException and aborts the whole batch, while payMethod and acctId are
					// server fids turned into local ids.
					for (int j = 0; j < settAcctArray.length() ; j++) {
						tempSEntry = new SettleEntry();
						// A non-object element throws JSONException, which the outer handler
						// wraps; no partial list is returned.
						JSONObject settAcctJson = settAcctArray.getJSONObject(j);
						// id
						tempSEntry.setId(settleEntryId++);
						// 金额
						tempSEntry.setPayment(new BigDecimal(settAcctJson.optString("amount", "0")));
						// 币别
						tempSEntry.setCur(settAcctJson.optString("cur"));
						// 汇率
						tempSEntry.setCurRate(Float.valueOf(settAcctJson.optString("curRate", "1")));
						// dc
						tempSEntry.setDc(Integer.valueOf(settAcctJson.optString("dc")));
						// 单据id
						tempSEntry.setBillId(receipt.getId());
						// 序号
						tempSEntry.setOrder(Integer.valueOf(settAcctJson.getString("order")));
						// 结算方式 本地id
						tempSEntry.setWayId(assistManager.getLocalIdByFid(Long.valueOf(settAcctJson.optString("payMethod"))));
						// 结算号
						tempSEntry.setSettlement(settAcctJson.optString("refNo"));
						// 摘要
						tempSEntry.setRemark(settAcctJson.optString("remark"));
						// 账户本地id
						tempSEntry.setAccId(settAcctManager.getIdByFid(Long.valueOf(settAcctJson.optString("acctId")).longValue()));
						// 结算日期
						tempSEntry.setSettDate(receipt.getBillDate());
						// 业务类型
						tempSEntry.setType(Integer.valueOf(settAcctJson.optString("type")));
						
						settleEntries.add(tempSEntry);
					}
				}
				// The settlement date of each entry copies the receipt's bill date, so entries
				// share the date of their receipt.
				receipt.setSettaccts(settleEntries);
				
				// 单据核销
				JSONArray verificaArray = json.optJSONArray("verificas");
				VerificaEntry verificaEntry = null;
				// As with settlements, an empty list is attached when "verificas" is missing,
				// keeping getVerificas non-null for upload.
				List<VerificaEntry> verificaEntries = new ArrayList<VerificaEntry>();
				
				if(verificaArray != null) {
					// This inner try covers only the verification loop; errors elsewhere go to the
					// outer handlers.
					try{
						for (int k = 0; k < verificaArray.length(); k++) {
							// Verification entries get no id here; they are tied to the receipt
							// only by billId.
							verificaEntry = new VerificaEntry();
							JSONObject verificaJson = verificaArray.getJSONObject(k);
							
							// 收款单明细
							verificaEntry.setBillId(receipt.getId());
							// 单据类型
							verificaEntry.setBillType(verificaJson.optString("billType"));
							// 往来单位
							verificaEntry.setBuId(Long.valueOf(verificaJson.optString("buId")));
							// 借贷方
							verificaEntry.setDc(verificaJson.optInt("dc"));
							// 核销金额
							verificaEntry.setHxAmount(new BigDecimal(verificaJson.optString("hxAmount", "0")));
							//核销单ID
							verificaEntry.setInvoiceId(Long.valueOf(verificaJson.optString("verificaId")));
							
							verificaEntries.add(verificaEntry);
						}
					}catch(NullPointerException e){
						// 提示后返回已解析的单据
						ToastUtil.showToast(YSApplication.getAppContext(), "收款单"+receipt.getBillNo()+"核销列表为空");
						// If a verification entry is null, parsing stops here and the error is
						// passed to the caller.
						throw new YSException(e.toString(), e);
					}catch(NumberFormatException e){
						// The toast names the receipt by bill number before the exception leaves
						// the method.
						ToastUtil.showToast(YSApplication.getAppContext(), "收款单"+receipt.getBillNo()+"核销列表异常");
						// A bad number in a verification entry ends parsing the same way.
						throw new YSException(e.toString(), e);
					}
				}
				receipt.setVerificas(verificaEntries);
				
				receipts.add(receipt);
			}
		} catch (JSONException e) {
			// JSON and date-format errors are wrapped in YSException here. A NumberFormatException
			// from a receipt-level or settlement field escapes unchanged.
			throw new YSException(e.toString(), e);
		} catch (ParseException e) {
			// Date errors come from the bill date or from a non-empty createDate that does not
			// match its pattern.
			throw new YSException(e.toString(), e);
		}
		
		// The soft reference lets the list be reclaimed under memory pressure, so callers should
		// take it with get() at once and expect null if it was cleared.
		return new SoftReference<List<Receipt>>(receipts);
	}

	/**
	 * 将收款单转成上传模型
	 * @param receipts
	 */
	public static List<UploadReceipt> toUploadReceipts(List<Receipt> receipts) {
		// A null input gives an empty list, unlike parseReceipts, which returns null.
		if(receipts == null) return new ArrayList<UploadReceipt>();
		AssistManager assistManager = (AssistManager)BizFactory.getDao(BizFactory.BizType.ASSIST);
		SettAcctManager settAcctManager = (SettAcctManager)BizFactory.getCommonDao(BizFactory.BizType.SETTACCT);
		
		List<UploadReceipt> uploadReceipts = new ArrayList<UploadReceipt>();
		
		for (Receipt bill : receipts) {
			UploadReceipt uploadReceipt = new UploadReceipt();

			uploadReceipt.setAdjustRate(bill.getAdjustRate());
			uploadReceipt.setAmount(bill.getAmount());
			uploadReceipt.setBhxAmount(bill.getBhxAmount());
			uploadReceipt.setDate(bill.getBillDate());
			uploadReceipt.setBillNo(bill.getBillNo());
			uploadReceipt.setBillType(bill.getBillType());
			// Each receipt must carry a contact; its server fid becomes the buId.
			uploadReceipt.setBuId(bill.getContack().getFid());
			uploadReceipt.setCur(bill.getCur());
			uploadReceipt.setCurRate(bill.getCurRate());
			uploadReceipt.setDeAmount(bill.getDeAmount());
			uploadReceipt.setDesc(bill.getDesc());
			uploadReceipt.setHxAmount(bill.getHxAmount());
			// A receipt without a server fid is sent with onlineId 0.
			uploadReceipt.setOnlineId(bill.getFid() == null ? Long.valueOf(0) : bill.getFid());
			uploadReceipt.setOrderNo(bill.getOrderNo());
			uploadReceipt.setPayStatus(bill.getPayStatus());
			uploadReceipt.setPayeeId(bill.getPayeeId());
			
			// 结算方式
			List<UploadSettleEntry> uploadSettleEntries = new ArrayList<UploadSettleEntry>();
			// getSettaccts and getVerificas must not be null; parseReceipts always sets both.
			for (SettleEntry entry : bill.getSettaccts()) {
				UploadSettleEntry uploadSettleEntry = new UploadSettleEntry();
				
				Long accId = entry.getAccId();
				// If the local account id is null or no longer found, the entry is sent with
				// account 0 instead of failing.
				if(accId != null && settAcctManager.findById(accId) != null)
					uploadSettleEntry.setAcctId(((SettAcct)settAcctManager.findById(accId)).getFid());
				else
					uploadSettleEntry.setAcctId(0L);
				
				// 结算方式
				Long wayId = entry.getWayId();
				// Way id 0 is treated like null and sent as "0"; any other id must resolve through
				// assistManager, since its fid is read directly.
				if(wayId != null && wayId != 0)
					uploadSettleEntry.setPayMethod(String.valueOf(assistManager.getById(wayId).getFid()));
				else 
					uploadSettleEntry.setPayMethod(String.valueOf(0));
				
				// 结算号
				uploadSettleEntry.setRefNo(entry.getSettlement());
				uploadSettleEntry.setDc(entry.getDc());
				uploadSettleEntry.setCur(entry.getCur());
				uploadSettleEntry.setCurRate(entry.getCurRate());
				// toPlainString keeps exponent notation out of the text, so a payment stored as
				// 1E+3 is sent as "1000".
				uploadSettleEntry.setAmount(entry.getPayment().toPlainString());
				uploadSettleEntry.setType(entry.getType());
				uploadSettleEntry.setOrder(entry.getOrder());
				uploadSettleEntry.setRemark(entry.getRemark());
				
				uploadSettleEntries.add(uploadSettleEntry);
			}
			uploadReceipt.setSettaccts(uploadSettleEntries);

			// 单据核销
			List<UploadVerificaEntry> uploadVerificaEntries = new ArrayList<UploadVerificaEntry>();
			for (VerificaEntry entry : bill.getVerificas()) {
				UploadVerificaEntry uploadVerificaEntry = new UploadVerificaEntry();
				
				uploadVerificaEntry.setInvoiceId(entry.getInvoiceId());
				uploadVerificaEntry.setDc(entry.getDc());
				// The verification amount is sent as plain text for the same reason.
				uploadVerificaEntry.setHxAmount(entry.getHxAmount().toPlainString());
				uploadVerificaEntry.setBuId(entry.getBuId());
				uploadVerificaEntry.setBillType(entry.getBillType());
				
				uploadVerificaEntries.add(uploadVerificaEntry);
			}
			uploadReceipt.setVerificas(uploadVerificaEntries);
			
			uploadReceipt.setSettleMan(bill.getSettleMan());
			
			// Upload state mapping: dataType 0 always gives 0; otherwise local state 2 gives 2,
			// state 0 gives 3 when checked and 4 when not, and any other state gives 1. A
			// downloaded receipt (dataType 1, state 0, isCheck 1) is sent with 3.
			if(bill.getDataType() == 0) {
				uploadReceipt.setState(0);
			} else {
				if(bill.getState() == 2) {
					uploadReceipt.setState(2);
				} else if(bill.getState() == 0) {
					// 判断审核
					uploadReceipt.setState(bill.getIsCheck() == 1 ? 3 : 4);
				} else {
					uploadReceipt.setState(1);
				}
			}
			// The local id is sent as tempId so entries in the server's successList can be matched
			// back to local receipts.
			uploadReceipt.setTempId(bill.getId());
			uploadReceipt.setTransType(bill.getTransType());
			uploadReceipt.setUserName(bill.getUserName());
			uploadReceipt.setVoucherId(bill.getVoucherId());
			
			uploadReceipts.add(uploadReceipt);
		}
		
		return uploadReceipts;
	}
	
	/**
	 * 解析成功结果集
	 * @param resp
	 * @throws JSONException
	 */
	public static List<SuccessResult> parseSuccessResults(JSONObject resp) throws JSONException {
		// A null reply or one without "successList" gives an empty list; a non-array value is
		// caught just below.
		if(resp == null 
				|| !resp.has("successList"))
			return new ArrayList<SuccessResult>();
			
		JSONArray array = resp.optJSONArray("successList");
		if(array == null) return new ArrayList<SuccessResult>();
		
		List<SuccessResult> successResults = new ArrayList<SuccessResult>();
		// One formatter serves the whole reply, reading times at a fixed GMT+8 offset.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		for (int i = 0; i < array.length(); i++) {
			SuccessResult result = new SuccessResult();
			JSONObject jsonObject = array.getJSONObject(i);
			// tempId uses getLong, so a missing tempId throws the declared JSONException to the
			// caller, while missing onlineId gives 0.
			result.setTempId(jsonObject.getLong("tempId"));
			result.setOnlineId(jsonObject.optLong("onlineId"));
			result.setUserName(jsonObject.optString("userName", ""));
			try {
				// An empty createTime gives Date(0); text that fails to parse is only printed,
				// leaving createTime unset.
				result.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObject.optString("createTime"))) ? new Date(0)
						: dateFormat.parse(jsonObject.optString("createTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				// modifyTime is read as milliseconds since the epoch, and a missing value gives
				// Date(0). Text that is not a number falls through to date parsing.
				result.setModifyTime(new Date(Long.parseLong(jsonObject.optString("modifyTime", "0"))));
			} catch (NumberFormatException e) {
				// Fallback for non-numeric modifyTime: empty text gives null, text in the
				// formatter's pattern is parsed, and anything else also ends as null.
				e.printStackTrace();
				try {
					result.setModifyTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObject.optString("modifyTime"))) ? null
							: dateFormat.parse(jsonObject.optString("modifyTime")));
				} catch (ParseException e1) {
					e1.printStackTrace();
					result.setModifyTime(null);
				}
			}
			// A missing state reads as 0 and a missing billNo as empty text.
			result.setState(jsonObject.optInt("state"));
			result.setBillNo(jsonObject.optString("billNo"));
			
			successResults.add(result);
		}
		
		return successResults;
	}
}
