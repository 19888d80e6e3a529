/*
 * Turns JSON report payloads into lists of CapitalacItem and AccountItem, each returned inside a
 * SoftReference. The garbage collector may clear that reference under memory pressure once nothing
 * else holds the list. Both list parsers return an empty list for null or key-less data. Otherwise
 * they need a "list" array and throw JSONException when it is missing or holds a non-object.
 * padTwoDigits is a separate formatting helper.
 */
package com.dornemex.youshang.android.scm.business.report.capitalac;

import com.dornemex.youshang.android.scm.model.report.capitalac.AccountItem;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacItem;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapitalReportParser {
	
	private static final String TAG = CapitalReportParser.class.getSimpleName();
	
	public static SoftReference<List<CapitalacItem>> parseCapitalItems(String currentDate,JSONObject data) throws JSONException{
		SoftReference<List<CapitalacItem>> retObjRef = null;
		
		// length() counts keys, so an object with no keys is treated as empty, while one with keys
		// but no "list" throws.
		if(data == null ||  data.length() == 0){
			retObjRef = new SoftReference<List<CapitalacItem>>(new ArrayList<CapitalacItem>());
		}else{
			List<CapitalacItem> items = new ArrayList<CapitalacItem>();
			
			JSONArray list = data.getJSONArray("list");
			int size = list.length();
			for(int i = 0 ; i < size ; i++){
				JSONObject item = list.getJSONObject(i);
				
				// currentDate is passed through so that entries without their own date take it.
				CapitalacItem capitalItem = parseCapitalItem(currentDate,item);
				items.add(capitalItem);
			}
			retObjRef = new SoftReference<List<CapitalacItem>>(items);
		}
		return retObjRef;
	}
	
	/**
	 * Text fields use optString, so missing ones become empty strings. balance, expenditure and
	 * income must be numeric strings, because new BigDecimal throws NumberFormatException on a
	 * missing field's empty string. A value such as "12.50" keeps its scale of two.
	 */
	public static CapitalacItem parseCapitalItem(String currentDate,JSONObject jsonItem){
		CapitalacItem capitalItem = new CapitalacItem();
		
		capitalItem.setAccountNumber(jsonItem.optString("accountNumber"));
		capitalItem.setAccountName(jsonItem.optString("accountName"));
		capitalItem.setBalance(new BigDecimal(jsonItem.optString("balance")));
		capitalItem.setBillNo(jsonItem.optString("billNo"));
		capitalItem.setBillType(jsonItem.optString("billType"));
		capitalItem.setBillTypeNo(jsonItem.optString("billTypeNo"));
		capitalItem.setBuName(jsonItem.optString("buName"));
		// A blank or whitespace-only date falls back to currentDate; for example " " trims to
		// empty and takes currentDate.
		if(jsonItem.optString("date") == null || jsonItem.optString("date").trim().equals("")){
			capitalItem.setDate(currentDate);
		}else{
			capitalItem.setDate(jsonItem.optString("date"));
		}
		
		
		capitalItem.setExpenditure(new BigDecimal(jsonItem.optString("expenditure")));
		capitalItem.setIncome(new BigDecimal(jsonItem.optString("income")));
		
		return capitalItem;
	}
	
	public static SoftReference<List<AccountItem>> parseAccountItems(JSONObject data) throws JSONException{

		SoftReference<List<AccountItem>> retObjRef = null;
		if (data == null || data.length() == 0) {
			retObjRef = new SoftReference<List<AccountItem>>(new ArrayList<AccountItem>());
		} else {
			List<AccountItem> items = new ArrayList<AccountItem>();
			JSONArray list = data.getJSONArray("list");
			int size = list.length();
			AccountItem item;
			for (int i = 0; i < size; i++) {
				item = new AccountItem();
				JSONObject itemObj = list.getJSONObject(i);
				
				// id and isDelete come from optInt, so each is 0 when missing; date comes from
				// optLong and is also 0 when missing.
				item.setId(new BigDecimal(itemObj.optInt("id")));
				item.setNumber(itemObj.optString("number"));
				item.setName(itemObj.optString("name"));
				item.setType(itemObj.optString("type"));
				item.setIsDelete(new BigDecimal(itemObj.optInt("isDelete")));
				// new BigDecimal(double) keeps the double's exact binary value, so an amount of
				// 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625. optDouble
				// gives NaN for a missing amount, which makes the constructor throw
				// NumberFormatException.
				item.setAmount(new BigDecimal(itemObj.optDouble("amount")));
				item.setDate(itemObj.optLong("date"));
				item.setAcctId(itemObj.optString("acctId"));

				items.add(item);
			}
			retObjRef = new SoftReference<List<AccountItem>>(items);
		}

		return retObjRef;
	
	}
	
    /**
     * Zero-pads values below ten to two characters: 7 gives "07", and 12 gives "12".
     */
    public static String padTwoDigits(int value) {
        return (value > 9) ? String.valueOf(value) : "0" + value;
    }
}
