/*
 * Builds the settlement-account requests that go to one login API path, picking the operation
 * through the action and businessType parameters. fetchAll and fetchDefault return the server
 * response directly, and commit posts a whole list. commitAcct and fetchWith instead go through
 * RequestDispatcher together with a BatchTask. getParamBuilder supplies the "all_settacct" GET
 * query that fetchWith runs and that commitAcct hands to the dispatcher.
 */
package com.dornemex.youshang.android.scm.business.settacct;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettAcctRemoteApi extends RemoteClient implements
		ParamBuilderProvider {

	private static final String TAG = SettAcctRemoteApi.class.getSimpleName();

	/**
	 * 获取所有结算账户
	 */
	public RemoteResponse fetchAll() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("",
				YSApplication.getServiceId());
		params.put("action",
				"queryData");
		params.put("businessType",
				"all_settacct");
		return fetchWithParams("/api/loginApi.do", params, null, null);
	}

	/**
	 * 获取默认的结算账户
	 */
	public RemoteResponse fetchDefault() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("",
				YSApplication.getServiceId());
		params.put("action",
				"queryData");
		params.put("businessType",
				"findLsDefaultAcct");
		return fetchWithParams("/api/loginApi.do", params, null, null);
	}

	/**
	 * 一次性提交多个结算账户
	 */
	public RemoteResponse commit(long id, List<SettAcct> list) {

		for (SettAcct acct : list) {
			// Copies fid into the online id as text. A null fid becomes the text "null" here.
			acct.setOnlineId(acct.getFid() + "");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("", id);
		params.put("action",
				"queryData");
		params.put("businessType",
				"commint_settacct");

		// The action parameters travel as query values, and the list is sent as the body built by
		// wrapListParams.
		return postWithBody("/api/loginApi.do", params, wrapListParams(list));
	}

	/**
	 * 一次性提交一个结算账户
	 */
	public void commitAcct(SettAcct acct, BatchTask batchTask,
			RequestCallback callback) {

		// A null account sends nothing, and the callback is never called.
		if (acct != null) {
			acct.setTempId("0");
			if (acct.getFid() == null) {
				// A missing fid is sent as 0, so a new account's online id is "0".
				acct.setFid(0l);
			}
			if (acct.getBalanceDate() != null) {
				// The balance date is sent as formatted text in the date field.
				acct.setDate(DateUtils.formatDate(acct.getBalanceDate().getTime()));
			}
			acct.setOnlineId(acct.getFid() == null ? "0" : acct.getFid()
					.toString());

			ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST,
					"commint_settacct");
			// A single account is wrapped in a list so the payload has the same shape as commit.
			List<SettAcct> list = new ArrayList<SettAcct>(1);
			list.add(acct);
			builder.setData(wrapListParams(list));
			// The sync query from getParamBuilder is passed with the commit, along with the batch
			// task and callback.
			RequestDispatcher.getInstance().dispatchWithCallback(builder,
					getParamBuilder(), batchTask, callback);
		}
	}

	/**
	 * 执行同步
	 */
	public void fetchWith(BatchTask batchTask, AbstractResponseCallback callback) {
		ParamBuilder builder = getParamBuilder();
		// The callback has to be on the builder before execute, since no callback is passed to
		// execute itself.
		builder.setCallback(callback);
		RequestDispatcher.getInstance().execute(builder, batchTask);
	}

	@Override
	public ParamBuilder getParamBuilder() {
		return ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_settacct");
	}
}
