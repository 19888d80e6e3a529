/*
 * Sends location requests to the login API endpoint in two ways: direct calls that return a
 * RemoteResponse, and ParamBuilder-based calls handed to the shared RequestDispatcher. Each
 * request carries action "queryData" and a businessType naming the operation. getParamBuilder
 * gives the default GET "all_location" query, which is the base passed with commitLocation and the
 * whole request in sendRequest.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationRemoteRequest extends RemoteClient implements
		ParamBuilderProvider {

	public RemoteResponse fetchAllLocations(long siId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", siId);
		params.put("action", "queryData");
		params.put("businessType", "all_location");
		return fetch("/api/loginApi.do", params);
	}

	/**
	 * Changes the passed locations in place, setting onlineId from locationid before the list is
	 * wrapped as the body. String concatenation turns a null locationid into "null" here, while
	 * commitLocation uses "0".
	 */
	public RemoteResponse commitLocations(long siId, List<Location> data) {
		for (Location model : data) {
			model.setOnlineId(model.getLocationid() + "");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", siId);
		params.put("action", "queryData");
		params.put("businessType", "commit_location");
		return postWithBody("/api/loginApi.do", params,
				wrapListParams(data));
	}

	/**
	 * 获取用户默认库位
	 */
	public RemoteResponse fetchDefaultLocation() {
		// Sends an empty JSON array as paraData in the body; the site id comes from the
		// application, not from a parameter.
		Map<String, Object> params = new HashMap<>();
		params.put("siId", YSApplication.getFdbId());
		params.put("action", "queryData");
		params.put("businessType", "getUserDefaultLocation");
		Map<String, Object> dataParams = new HashMap<>();
		dataParams.put("paraData", "[]");
		return postWithBody("/api/loginApi.do", params, dataParams);
	}

	/**
	 * Does nothing for a null location. Otherwise it commits the location as a one-element list
	 * under a POST "commit_location" builder and passes the default GET builder alongside it to
	 * dispatchWithCallback.
	 */
	public void commitLocation(Location location, BatchTask batchTask,
			RequestCallback callback) {
		if (location != null) {
			location.setOnlineId(location.getLocationid() != null ? location.getLocationid().toString() : "0");
			List<Location> data = new ArrayList<Location>(1);
			data.add(location);
			ParamBuilder paramBuilder = ParamBuilder.createQuery(
					ParamBuilder.RequestType.POST, "commit_location");
			paramBuilder.setData(wrapListParams(data));
			ParamBuilder defaultParamBuilder = getParamBuilder();
			RequestDispatcher.getInstance().dispatchWithCallback(paramBuilder, defaultParamBuilder,
					batchTask, callback);
		}
	}

	/**
	 * Attaches the callback to a new default builder and runs it within the given batch task.
	 */
	public void sendRequest(BatchTask batchTask, AbstractResponseCallback callback) {
		ParamBuilder paramBuilder = getParamBuilder();
		paramBuilder.setCallback(callback);
		RequestDispatcher.getInstance().execute(paramBuilder, batchTask);
	}

    @Override
    public ParamBuilder getParamBuilder() {
        return ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_location");
    }


}
