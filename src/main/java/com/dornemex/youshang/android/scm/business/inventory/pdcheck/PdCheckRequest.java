/*
 * Builds the stock-check requests sent to "/api/loginApi.do". Each request has a condition map
 * carrying the service id, the "queryData" action and a businessType that selects the operation.
 * queryPdList sends a paged list query through the inherited fetchWithParams. uploadGeneratorPd
 * wraps the generator payload in nested JSON and sends it through postWithBody.
 */
package com.dornemex.youshang.android.scm.business.inventory.pdcheck;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.ResponseResult;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadGeneratorPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class PdCheckRequest extends RemoteClient {
	private final static String TAG = PdCheckRequest.class.getSimpleName();

	public PdCheckRequest() {

	}

	/**
	 * All filter and paging values are passed through as the caller's strings without checks,
	 * under businessType "query_pd".
	 */
	public ResponseResult queryPdList(String page, String rows, String goods,
			String locationId, String categoryId, String isSerNum,
			String showZero) {

		String path = "/api/loginApi.do";
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("siId", YSApplication.getServiceId());
		condition.put("action", "queryData");
		condition.put("businessType", "query_pd");

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("page", page);
		param.put("rows", rows);
		param.put("goods", goods);
		param.put("locationId", locationId);
		param.put("categoryId", categoryId);
		param.put("isSerNum", isSerNum);
		param.put("showZero", showZero);
		ResponseResult result = fetchWithParams(path, condition, param, null);
		return result;
	}

	/**
	 * 盘点生成
	 * 
	 * @param generatorPd
	 */
	public ResponseResult uploadGeneratorPd(UploadGeneratorPD generatorPd) {
		String path = "/api/loginApi.do";
		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("siId", YSApplication.getServiceId());
		condition.put("action", "queryData");
		condition.put("businessType", "generatorPD");
		Map<String, Object> param = new HashMap<String, Object>();
		// The payload nests as paraData → {"paras": {"data": {date, generatorPd: 1, entries}}}.
		// entries is a JSON string written by Jackson's ObjectMapper, so it is embedded as a
		// string value rather than as an array.
		JSONObject object = new JSONObject();
		JSONObject pObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			dataObject.put("date", generatorPd.getDate());
			dataObject.put("generatorPd", 1);
			dataObject.put("entries",
					objectMapper.writeValueAsString(generatorPd.getEntries()));
			pObject.put("data", dataObject);
			object.put("paras", pObject);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("paraData", object);

		// Unlike queryPdList, this call goes through postWithBody with the nested payload under
		// the "paraData" key.
		ResponseResult result = postWithBody(path, condition, param);
		return result;
	}

}
