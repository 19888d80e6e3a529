/*
 * Builds and sends the server requests for assist data: "all_assist" to download and
 * "commit_assist" to upload. buildAllAssistRequest and buildCommitRequest call RemoteClient's
 * fetch and post helpers directly and return the RemoteResponse. commitAssist and queryAssists
 * instead pass ParamBuilder objects to RequestDispatcher along with a BatchTask and a callback.
 */
package com.dornemex.youshang.android.scm.business.assist;

import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.assist.UploadAssist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistRemoteRequest extends RemoteClient {

	private final String tag = AssistRemoteRequest.class.getSimpleName();

	/**
	 * 查询所有的辅助资料
	 */
	public RemoteResponse buildAllAssistRequest() {
		// The head parameters identify the logged-in user, always send action "queryData", and use
		// businessType to choose the operation.
		Map<String, Object> headParams = new HashMap<String, Object>();
		headParams.put("siId", LoginUtils.getLoginId());
		headParams.put("action", "queryData");
		headParams.put("businessType", "all_assist");
		return fetchWithParams("/api/loginApi.do", headParams, null, null);
	}

	/**
	 * 提交辅助资料
	 */
	public RemoteResponse buildCommitRequest(List assistList) {
		Map<String, Object> headParams = new HashMap<String, Object>();
		headParams.put("siId", LoginUtils.getLoginId());
		headParams.put("action", "queryData");
		headParams.put("businessType", "commit_assist");

		// The list is flattened as given, without conversion; commitAssist, by contrast, runs its
		// entry through AssistConverter.toUploadAssists first.
		return postWithBody("/api/loginApi.do", headParams,
				wrapListParamsFlat(assistList));
	}

	public void commitAssist(Assist assist, BatchTask batchTask,
			RequestCallback callback) {
		// A null assist dispatches nothing, so the callback is never invoked.
		if (assist != null) {
			ParamBuilder builder = ParamBuilder.createQuery(
					ParamBuilder.RequestType.POST, "commit_assist");
			List<Assist> assists = new ArrayList<Assist>(1);
			assists.add(assist);
			// The conversion looks up the parent's server id through AssistManager, so the parent
			// row must already be in the database to send a real parent id.
			List<UploadAssist> uploadAssists = AssistConverter
					.toUploadAssists(assists);
			builder.setData(wrapListParamsFlat(uploadAssists));
			// The dispatcher receives the POST commit builder together with this class's GET
			// "all_assist" builder.
			ParamBuilder paramBuilder = getParamBuilder();
			RequestDispatcher.getInstance().dispatchWithCallback(builder,
					paramBuilder, batchTask, callback);
		}
	}

	public void queryAssists(BatchTask batchTask, AbstractResponseCallback callback){
		ParamBuilder paramBuilder = getParamBuilder();
		// The callback is attached to the download builder before the request is handed to the
		// dispatcher with the batch task.
		paramBuilder.setCallback(callback);
		RequestDispatcher.getInstance().execute(paramBuilder, batchTask);
	}

	@Override
	public ParamBuilder getParamBuilder() {
		// Both queryAssists and commitAssist take their download builder from this method.
		return ParamBuilder.createQuery(ParamBuilder.RequestType.GET,
				"all_assist");
	}
}
