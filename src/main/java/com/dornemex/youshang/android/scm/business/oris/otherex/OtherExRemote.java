/*
 * Sends other-expense requests to the server's /api/loginApi.do endpoint. queryOris and
 * queryCommitOris call it directly through the RemoteRequest base and return its response, while
 * commitOri and syncData go through RequestDispatcher with a callback or batch listener. As a
 * ParamBuilderProvider, getParamBuilder describes the first-page query for the OTHEREX business
 * type.
 */
package com.dornemex.youshang.android.scm.business.oris.otherex;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他支出 业务类
 */
public class OtherExRemote extends RemoteRequest implements ParamBuilderProvider {
	private static final String tag = OtherExRemote.class.getSimpleName();

	/**
	 * 获取所有的其他支出
	 * @param lastTime
	 * @param lastIds
	 * @param start
	 * @param length
	 */
	public RemoteResponse queryOris(long lastTime, String lastIds, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The direct query identifies the account by YSApplication.getFdbId, while queryCommitOris
		// uses LoginUtils.getLoginId.
		params.put("siId", YSApplication.getFdbId());
		params.put("action", "queryData");
		params.put("businessType", "all_ori");

		Map<String, Object> jsonParams = new HashMap<String, Object>();
		// lastTime is sent as lasttag and a null lastIds as an empty string. Type 2 is the same
		// code buildUploadOri gives expense uploads.
		jsonParams.put("lasttag", lastTime);
		jsonParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
		jsonParams.put("start", start);
		jsonParams.put("length", length);
		jsonParams.put("type", 2);
		return this.fetchWithParams("/api/loginApi.do", params, jsonParams, (Map) null);
	}

	/**
	 * 提交所有的其他支出
	 * @param list
	 */
	public RemoteResponse queryCommitOris(List list) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", LoginUtils.getLoginId());
		params.put("action", "queryData");
		params.put("businessType", "commit_ori");
		// The upload list, wrapped by wrapListParamsFlat, is sent as the request body.
		return this.postWithBody("/api/loginApi.do", params, wrapListParamsFlat(list));
	}

	public void commitOri(UploadOri uploadOri, AbstractResponseCallback callBack) {
		ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_ori");
		List<UploadOri> list=new ArrayList<UploadOri>();
		// A null record still sends a commit, with an empty list.
		if(uploadOri!=null){
			list.add(uploadOri);
		}
		builder.setData(wrapListParamsFlat(list));
		RequestDispatcher.getInstance().execute(builder, callBack);
	}

	@Override
	public ParamBuilder getParamBuilder() {
		ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_ori");
		// The default query starts from lasttag 0 and lastIds 0 and asks for the first 200
		// records, with the same type 2 as queryOris.
		builder.addBodyParam("lasttag", 0);
		builder.addBodyParam("lastIds", 0);
		builder.addBodyParam("start", 0);
		builder.addBodyParam("length", 200);
		builder.addBodyParam("type", 2);
		builder.setBizType(BizFactory.BizType.OTHEREX);
		return builder;
	}

	public void syncData(BatchListener listener) {
		// Assist data, settlement accounts and contacts are listed before the expense bills.
		// Parsing bills resolves their category, account and contact fids against those local rows
		// and stores 0, empty or null when none match.
		BatchRequest batchRequest = BatchRequest.create(
				listener,//回调监听器
				BizFactory.BizType.ASSIST, //辅助资料
				BizFactory.BizType.SETTACCT, //结算账户资料
				BizFactory.BizType.CONTACK, //往来单位资料
				BizFactory.BizType.OTHEREX, //其它支出
				BizFactory.BizType.DELETE //被删除的数据
				);
		RequestDispatcher.getInstance().handle(batchRequest);
	}
}
