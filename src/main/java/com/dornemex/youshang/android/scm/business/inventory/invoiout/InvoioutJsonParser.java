/*
 * Converts outbound invoice data between server JSON and local objects through static methods with
 * no shared state. toSoftList parses a sync response with invoice type 1, and toUploadItems builds
 * upload records; both work through InvoiceSyncHelper. parseSuccessList reads a commit reply into
 * SuccessResult objects. It also reads each row's unitCost entries and maps their server inventory
 * ids to local ids through InventoryBusiness.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoiout;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.invoice.InvoiceSyncHelper;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.invoi.SuccessResult;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoioutJsonParser {
	private static final String tag = InvoioutJsonParser.class.getSimpleName();

	/**
	 * Null or empty input gives an empty list, never null. The referent can still be cleared by
	 * the garbage collector, so callers must null-check get().
	 */
	public static SoftReference<List<InvoioutItem>> toSoftList(JSONObject object) {
		if (object != null && object.length() != 0) {
			List<InvoioutItem> invoiouts = new ArrayList<InvoioutItem>();
			InvoiceSyncHelper.parseInvoices(1, invoiouts, object);
			return new SoftReference<List<InvoioutItem>>(invoiouts);
		}
		return new SoftReference<List<InvoioutItem>>(new ArrayList<InvoioutItem>());
	}

	public static List<UploadPDCheckItem> toUploadItems(List<InvoioutItem> items) throws YSException {
		if (items == null) {
			return new ArrayList<UploadPDCheckItem>();
		}
		
		List<UploadPDCheckItem> list = new ArrayList<UploadPDCheckItem>();
		// One LocationDao is shared by all items; each InvoiceSyncHelper.toUploadItem call appends
		// into list.
		LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
		
		for (InvoioutItem item : items) {
			InvoiceSyncHelper.toUploadItem(item, locationDao, list);
		}
		
		return list;
	}
	
	/**
	 * An absent object, absent successList or non-array successList each yield an empty list. A
	 * row that lacks a numeric tempId or is not an object throws JSONException out of the method.
	 */
	public static List<SuccessResult> parseSuccessList(JSONObject jdata) throws JSONException {
		if (jdata != null && jdata.has("successList")) {
			JSONArray successArray = jdata.optJSONArray("successList");
			if (successArray == null) {
				return new ArrayList<SuccessResult>();
			}
			// Built per call, after the empty checks, only to look up local inventory ids in the
			// unit-cost loop.
			InventoryBusiness inventoryBusiness = new InventoryBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
			
			SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			sft.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			
			Date lastModifyTime = null;
			try {
				// Fallback time for rows without their own modifyTime, parsed as GMT+8; absent or
				// unparsable text leaves it null.
				lastModifyTime = (!TextUtils.isEmpty(StringUtil.nullToEmpty(jdata.optString("lastModifyTime"))) ) ? sft.parse(jdata.optString("lastModifyTime")):null;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			List<SuccessResult> list = new ArrayList<SuccessResult>();
			System.out.println("invoioutUtil getSuccessList list is ----> "+successArray);
			SuccessResult result;
			JSONObject jsonObject;
			for (int i = 0; i < successArray.length(); i++) {
				result = new SuccessResult();
				jsonObject = successArray.getJSONObject(i);
				result.setTempId(jsonObject.getLong("tempId"));
				result.setOnlineId(jsonObject.optLong("onlineId"));
				result.setUserName(jsonObject.optString("userName", ""));
				try {
					// Empty createTime becomes Date(0); unparsable text leaves createTime unset.
					result.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObject.optString("createTime"))) ? new Date(0) : sft.parse(jsonObject.optString("createTime")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					String modifyTime = StringUtil.nullToEmpty(jsonObject.optString("modifyTime"));
					// A blank or unparsable modifyTime falls back to the response-level
					// lastModifyTime, which may itself be null.
					boolean isFastSync = StringUtil.isNullString(modifyTime);
					if(!isFastSync){
						result.setLastModifyTime(new Date(sft.parse(modifyTime).getTime()));
					}else{
						//否则取返回数据中的lastModifyTime
						result.setLastModifyTime(lastModifyTime == null ?  null : lastModifyTime );
					}
				} catch (ParseException e) {
					e.printStackTrace();
					result.setLastModifyTime(lastModifyTime == null ?  null : lastModifyTime );
				}
				result.setState(jsonObject.optInt("state"));
				result.setBillNo(jsonObject.optString("billNo"));
				
				// 解析unitCost，invid转换为本地id
				List<SuccessResult.UnitCost> unitCostList = null;
				try{
					// A missing or non-array unitCost throws here and is swallowed by the catch.
					// That leaves unitCostList null, so no list is set.
					JSONArray unitcostArray = jsonObject.getJSONArray("unitCost");
					if(unitcostArray != null){
						unitCostList = new ArrayList<SuccessResult.UnitCost>();
						for(int j=0 ; j<unitcostArray.length() ;j++){
							JSONObject ucJson = unitcostArray.getJSONObject(j);
							if(ucJson != null){
								SuccessResult.UnitCost unitCost = result.new UnitCost();
								// optLong gives 0 for a missing invid, and the boxed value is
								// never null. A non-zero server id goes through findIdByFid: if 57
								// maps to local 12 the entry stores 12, while no match or 0 stores
								// 0.
								Long invid = ucJson.optLong("invid",0);
								if(invid != null && 0l != invid){
									Long rltInvId = inventoryBusiness.findIdByFid(invid);
									if(rltInvId != null && 0l != rltInvId){
										unitCost.setInvid(rltInvId);
									}else{
										unitCost.setInvid(0l);
									}
								}else{
									unitCost.setInvid(0l);
								}
								unitCost.setEntryid(ucJson.optLong("entryid"));
								// A price such as "12.50" becomes BigDecimal 12.50. Non-numeric
								// text throws, the catch below ends the loop, and entries already
								// added are kept.
								unitCost.setPrice(new BigDecimal(ucJson.optString("price","0")));
								unitCostList.add(unitCost);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Only a non-empty list is stored, so a row with no usable unit costs leaves the
				// result's list untouched.
				if(unitCostList!=null&&unitCostList.size()!=0){
					result.setUnitCostList(unitCostList);
				}
				list.add(result);
			}
			return list;
		}
		return new ArrayList<SuccessResult>();
	}

}
