/*
 * Builds request URLs and parameter payloads for the remote service. A URL is host plus path and a
 * query. When dataFormat is 0 the query starts with format=json, plus a fixed vapServiceType pair
 * if YSApplication.isSaleVersion() is true. Each params entry follows. For the paraData builders
 * with dataFormat 0, a paraData value of URL-encoded JSON from toParasJson comes last. The wrap
 * methods serialize a list or map with Jackson and nest the text under paras and data, in a map
 * keyed paraData.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import com.dornemex.youshang.android.scm.YSApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteBase {

	/**
	 * Default host for buildBaseUrl and buildBaseUrlWithParaData; the builders that take a host
	 * shadow it with a local of the same name.
	 */
	protected static String baseUrl = "http://service.example";

	/**
	 * Packs every entry into one object inside a one-element array, e.g. {a=1,b=x} gives
	 * {"paras":[{"a":1,"b":"x"}]}, and a null or empty map gives {"paras":[]}. A JSONException is
	 * printed and the partial result returned.
	 */
	protected static JSONObject toParasJson(Map<String, Object> paras) {
		JSONObject paraData = new JSONObject();
		JSONArray parasJson = new JSONArray();

		try {
			if ((paras != null) && (!paras.isEmpty())) {
				Iterator<Entry<String, Object>> iterator = paras.entrySet()
						.iterator();
				JSONObject jo = new JSONObject();
				while (iterator.hasNext()) {
					Entry<String, Object> entry = iterator.next();
					// JSONObject.put with a null value removes the key, so null entries are left
					// out.
					jo.put(entry.getKey(), entry.getValue());
				}
				parasJson.put(jo);
			}

			paraData.put("paras", parasJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paraData;
	}

	/**
	 * Returns the toParasJson text URL-encoded as UTF-8, so {"paras":[]} becomes
	 * %7B%22paras%22%3A%5B%5D%7D; every Java platform supports UTF-8, so the null result is not
	 * reached in practice.
	 */
	protected static String encodeParams(Map<String, Object> paras) {
		String encodedParams = null;
		try {
			encodedParams = URLEncoder.encode(toParasJson(paras).toString(),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedParams;
	}

	/**
	 * String.valueOf turns a null value into the text null before encoding; a value like a b&c
	 * becomes a+b%26c.
	 */
	private static String encodeValue(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return String.valueOf(value);
		}
	}

	protected String buildUrl(String host, String path,
			Map<String, Object> params) {
		return buildUrlWithFormat(host, path, params, 0);
	}
	
	protected String buildUrlWithFormat(String host, String path,Map<String, Object> params,int dataFormat){
		String baseUrl = host + path;
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl);
		sb.append("?");
		// Only dataFormat 0 gets format=json, the vapServiceType pair and the paraData value; any
		// other format leaves the URL ending in ? so the first parameter starts with &, e.g.
		// h/p?&id=5.
		boolean appendFormat = (dataFormat == 0);
		
    	if(appendFormat)
    		sb.append("format=json");
    	
        if(YSApplication.isSaleVersion() && appendFormat){
    		sb.append("&vapServiceType=").append("23");
    	}        
        
		if ((params != null) && (!params.isEmpty())) {
			for (Entry<String, Object> param : params.entrySet()) {
				sb.append("&").append(param.getKey()).append("=").append(encodeValue(param.getValue()));
			}
		}
		
		return sb.toString();
	}

	protected String buildBaseUrl(String path, Map<String, Object> params) {
		return buildUrl(baseUrl, path, params);
	}
	
	
	protected String buildUrlWithParaData(String host, String path,Map<String, Object> params, Map<String, Object> paraData) {
		return buildUrlWithParaDataFormat(host,path,params,paraData,0);
	}

	protected String buildUrlWithParaDataFormat(String host, String path,Map<String, Object> params, Map<String, Object> paraData, int dataFormat) {
		String baseUrl = host + path;

		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl);
		sb.append("?");
		boolean appendFormat = (dataFormat == 0);
		
    	if(appendFormat)
	    	sb.append("format=json");
	    
	    if(YSApplication.isSaleVersion() && appendFormat){
    		sb.append("&vapServiceType=").append("23");
    	}
    	
		if ((params != null) && (!params.isEmpty())) {
			for (Entry<String, Object> param : params.entrySet()) {
				sb.append("&").append(param.getKey()).append("=").append(encodeValue(param.getValue()));
			}
		}

        // With format 0 paraData is appended even for a null map, which encodes to an empty paras
        // array.
        if (appendFormat) {
			String encodedParams = encodeParams(paraData);
            sb.append("&paraData").append("=").append(encodedParams);
        }

        return sb.toString();
	}

	protected String buildBaseUrlWithParaData(String path,Map<String, Object> params, Map<String, Object> paraData) {
		return buildUrlWithParaData(baseUrl, path,params,paraData);
	}

	/**
	 * Jackson's list JSON is stored as a string value, giving {"paras":[{"data":"[...]"}]} under
	 * the key paraData; failures are printed and the possibly incomplete object is still returned.
	 */
	public Map<String, Object> wrapListParams(List<?> dataList) {
		Map<String, Object> wrapData = new HashMap<String, Object>();

		JSONObject paraData = new JSONObject();
		JSONArray parasJson = new JSONArray();
		JSONObject jo = new JSONObject();
		ObjectMapper mapper = new ObjectMapper();
		try {
			jo.put("data", mapper.writeValueAsString(dataList));
			parasJson.put(jo);

			paraData.put("paras", parasJson);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		wrapData.put("paraData", paraData);

		return wrapData;
	}

	/**
	 * Same as wrapListParams except paras holds the object itself, not a one-element array:
	 * {"paras":{"data":"[...]"}}.
	 */
	public Map<String, Object> wrapListParamsFlat(List<?> dataList) {
		Map<String, Object> wrapData = new HashMap<String, Object>();

		JSONObject paraData = new JSONObject();
		JSONObject jo = new JSONObject();
		ObjectMapper mapper = new ObjectMapper();
		try {
			jo.put("data", mapper.writeValueAsString(dataList));
			paraData.put("paras", jo);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		wrapData.put("paraData", paraData);

		return wrapData;
	}
	
	/**
	 * Same flat shape as wrapListParamsFlat, with the failures caught in one multi-catch.
	 */
	public Map<String, Object> wrapListParamsSimple(List<?> dataList) {
		Map<String, Object> wrapData = new HashMap<String, Object>();

		JSONObject paraData = new JSONObject();
		JSONObject jo = new JSONObject();
		ObjectMapper mapper = new ObjectMapper();
		try {
			jo.put("data", mapper.writeValueAsString(dataList));
			paraData.put("paras", jo);

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

		wrapData.put("paraData", paraData);

		return wrapData;
	}
	
	/**
	 * Flat shape like wrapListParamsFlat, but data holds the serialized map's JSON object text.
	 */
	public Map<String, Object> wrapMapParams(Map<String, Object> dataMap) {
		Map<String, Object> wrapData = new HashMap<String, Object>();

		JSONObject paraData = new JSONObject();
		JSONObject jo = new JSONObject();
		ObjectMapper mapper = new ObjectMapper();
		try {
			jo.put("data", mapper.writeValueAsString(dataMap));
			paraData.put("paras", jo);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		wrapData.put("paraData", paraData);

		return wrapData;
	}
}
