/*
 * Asks the portal for an app update by building a GET URL from an appUpdate action header and the
 * caller's parameters. It then hands that URL to HttpUtils together with the given OkHttp
 * Callback, so the answer arrives asynchronously.
 */
package com.dornemex.youshang.android.scm.business.sysprofile;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteBase;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.squareup.okhttp.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * App 升级服务
 * 
 */
public class AppUpdateRemote extends RemoteBase {

	
	public void checkUpdate(Map<String, Object> paraData,final Callback callback) throws YSException {


		try {
			Map<String, Object> header = new HashMap<String, Object>();
			header.put("action", "appUpdate");
			HttpUtils.doAsyncGet("UpdateService", buildUrlWithParaData("http://api.example/api/portal.do", "",
                    header, paraData),callback);
			
		} catch (Exception e) {
			// Only errors raised while building or dispatching the request reach this block; they
			// are rethrown as YSException.
			e.printStackTrace();
			throw new YSException(e);
		}
}
	
	
	
}
