/*
 * Converts other-expense bills between server JSON and upload records by calling OtherBillMapper
 * with type 1, which makes the mapper build OtherEx objects and mark uploads with type 2.
 */
package com.dornemex.youshang.android.scm.business.oris.otherex;

import com.dornemex.youshang.android.scm.business.oris.OtherBillMapper;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 其他业务支出转换器
 */
public class OtherExConverter {

	private static final String TAG = OtherExConverter.class.getSimpleName();

    /* 
     * 解析其他支出
     */
    public static SoftReference<List<OtherEx>> parseOtherCache(JSONObject jsonObject) {
        SoftReference<List<OtherEx>> listSoftReference;
        // A null or empty object returns an empty list without calling the mapper. The list is
        // held only through a SoftReference, so the garbage collector may clear it under memory
        // pressure, and callers must check get() for null.
        if (null == jsonObject || jsonObject.length() == 0) {
            listSoftReference = new SoftReference<List<OtherEx>>(new ArrayList<OtherEx>());
            return listSoftReference;
        }

		List<OtherEx> otherExList = new ArrayList<OtherEx>();
		OtherBillMapper.parseOtherBills(1, otherExList, jsonObject);

		listSoftReference = new SoftReference<List<OtherEx>>(otherExList);

        return listSoftReference;
    }

	/**
	 * 将其他支出转化为上传式样
	 * @throws YSException 
	 */
	public static List<UploadOri> toUploadOris(List<OtherEx> otherExes) throws YSException{

		List<UploadOri> uploadOriList;
		// A null input gives an empty list. Otherwise records are appended in input order, and a
		// YSException from the mapper aborts the whole conversion.
		if (otherExes == null) {
			uploadOriList = new ArrayList<UploadOri>();
			return uploadOriList;
		}

		uploadOriList = new ArrayList<UploadOri>();
		for(OtherEx otherEx: otherExes){
			OtherBillMapper.buildUploadOri(1, otherEx, uploadOriList);
		}
		return uploadOriList;
	}
}
