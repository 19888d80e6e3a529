/*
 * Uploads a product image without waiting for the result. The header and body parameters are
 * encoded into the URL by buildBaseUrlWithParaData, so nothing goes into a form body. The local
 * file is sent under the form field "productImg" through HttpUtils.uploadFilesAsync, and the
 * outcome is reported to the handler. InventoryApi extends this class to reach the method and the
 * RemoteClient helpers.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 货品图片上传
 */
public class ProductImageUpload extends RemoteClient {

    public void uploadProductImage(long productId, String imagePath, ResultResponseHandler handler) throws YSException, UnsupportedEncodingException {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", LoginUtils.getLoginId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "uploadProductImg");
        headerParams.put("contentType", "file");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("productId", productId);
        Map<String, String> fileParams = new HashMap<String, String>();
        fileParams.put("productImg", imagePath);

        // No extra HTTP headers are given, which is why null is passed in the second position.
        HttpUtils.uploadFilesAsync(buildBaseUrlWithParaData("/api/loginApi.do", headerParams, bodyParams), null, fileParams, true, handler);
    }

}
