/*
 * Converts inbound invoice data between server JSON and local objects through static methods with
 * no shared state. toSoftList hands a sync response to InvoiceSyncHelper.parseInvoices with type
 * 0. toUploadItems turns stored items into upload records through the same helper.
 * parseSuccessList reads the server's commit reply into SuccessResult objects, reading all date
 * text as GMT+8.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoiin;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.invoice.InvoiceSyncHelper;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.invoi.SuccessResult;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiinJsonParser {
    private static final String tag = InvoiinJsonParser.class.getSimpleName();
    /**
     * A null or key-less object yields an empty list, never null. The list sits behind a
     * SoftReference, so the garbage collector may clear it and callers must null-check get().
     */
    public static SoftReference<List<InvoiinItem>> toSoftList(JSONObject object) {
        if (object != null && object.length() != 0) {
            List<InvoiinItem> invoiins = new ArrayList<InvoiinItem>();
            InvoiceSyncHelper.parseInvoices(0 , invoiins, object);
            return new SoftReference<List<InvoiinItem>>(invoiins);
        }
        return new SoftReference<List<InvoiinItem>>(new ArrayList<InvoiinItem>());
    }
    
	public static List<UploadPDCheckItem> toUploadItems(List<InvoiinItem> items) throws YSException {
		if (items == null) {
			return new ArrayList<UploadPDCheckItem>();
		}
		
		List<UploadPDCheckItem> list = new ArrayList<UploadPDCheckItem>();
		// Fetched once and shared by every item in the loop; InvoiceSyncHelper.toUploadItem
		// appends its output straight into list.
		LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
		
		for (InvoiinItem item : items) {
			InvoiceSyncHelper.toUploadItem(item, locationDao, list);
		}
		
		return list;
	}
	
	/**
	 * Missing data, a missing successList or a non-array successList each give an empty list. A
	 * row without a numeric tempId, or a row that is not an object, throws JSONException and
	 * aborts the whole parse.
	 */
	public static List<SuccessResult> parseSuccessList(JSONObject jdata) throws JSONException {
		if (jdata != null && jdata.has("successList")) {
			JSONArray successArray = jdata.optJSONArray("successList");
			if (successArray == null) {
				return new ArrayList<SuccessResult>();
			}
			
			SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// Every timestamp is read as GMT+8 wall time, so "12:00:00.000" on a given day becomes
			// 04:00 UTC.
			sft.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			Date lastModifyTime = null;
			try {
				// This response-level time is the fallback for rows without their own modifyTime;
				// if it is absent or unparsable it stays null.
				lastModifyTime = (!TextUtils.isEmpty(StringUtil.nullToEmpty(jdata.optString("lastModifyTime"))) ) ? sft.parse(jdata.optString("lastModifyTime")):null;
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			SuccessResult result;
			JSONObject jsonObject;
			List<SuccessResult> list = new ArrayList<SuccessResult>();
			for (int i = 0; i < successArray.length(); i++) {
				result = new SuccessResult();
				jsonObject = successArray.getJSONObject(i);
				result.setTempId(jsonObject.getLong("tempId"));
				result.setOnlineId(jsonObject.optLong("onlineId"));
				result.setUserName(jsonObject.optString("userName", ""));
				try {
					// An empty createTime becomes the epoch, Date(0); unparsable text leaves
					// createTime unset.
					result.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObject.optString("createTime"))) ? new Date(0) : sft.parse(jsonObject.optString("createTime")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					String modifyTime = StringUtil.nullToEmpty(jsonObject.optString("modifyTime"));
					// A blank modifyTime, and in the catch below an unparsable one, both fall back
					// to the response-level lastModifyTime, which may be null.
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
				list.add(result);
			}
			return list;
		}
		return new ArrayList<SuccessResult>();
	}

}
