/*
 * Converts other-in bills between server JSON, local OtherIn objects and upload records. Each
 * conversion is delegated to OtherBillMapper with type code 0, the same code OtherInRecordService
 * returns from getBillType.
 */
package com.dornemex.youshang.android.scm.business.otherin;

import com.dornemex.youshang.android.scm.business.oris.OtherBillMapper;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.oris.SuccessResult;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他入库转换
 */
public class OtherInConverter {

	private static final String tag = OtherInConverter.class.getSimpleName();

	public static SoftReference<List<OtherIn>> parseSoftList(JSONObject content) {
		SoftReference<List<OtherIn>> oriListRef = null;
		// Null or empty JSON gives an empty list rather than null. The SoftReference lets the
		// collector clear the list under memory pressure, so get() can return null.
		if (content == null || content.length() == 0) {
			oriListRef = new SoftReference<List<OtherIn>>(new ArrayList<OtherIn>());
		} else {
			List<OtherIn> oriList = new ArrayList<OtherIn>();
			OtherBillMapper.parseOtherBills(0, oriList, content);
			oriListRef = new SoftReference<List<OtherIn>>(oriList);
		}
		return oriListRef;
	}
	
	public static List<UploadOri> toUploadList(List<OtherIn> oriList) throws YSException {
		List<UploadOri> uploadList = null;
		// A null input gives an empty list; otherwise the same uploadList is handed to the mapper
		// for every bill.
		if (oriList == null) {
			uploadList = new ArrayList<UploadOri>();
		} else {
			uploadList = new ArrayList<UploadOri>();
			for (OtherIn otherIn : oriList) {
				OtherBillMapper.buildUploadOri(0, otherIn, uploadList);
			}
		}
		return uploadList;
	}

	public static List<SuccessResult> parseResults(JSONObject results)
			throws JSONException {
		// A JSONException from the mapper propagates to the caller.
		return OtherBillMapper.parseSuccessResults(results);
	}

}
