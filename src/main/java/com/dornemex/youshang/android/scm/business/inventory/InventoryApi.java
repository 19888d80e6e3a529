/*
 * Sends inventory requests to the single "/api/loginApi.do" endpoint, and each request picks its
 * operation through the "businessType" header value. Some methods block and return a
 * RemoteResponse from the inherited fetch helpers, while others hand a request to the
 * RequestDispatcher singleton and report through a callback, handler or listener. getInventoryQty
 * sits on top of queryInventoryQtyDetail and reduces its JSON reply to one BigDecimal. Query
 * headers take siId from YSApplication.getServiceId(), but commitInventory and uploadImage use
 * LoginUtils.getLoginId() instead.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder.RequestType;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the asynchronous uploadProductImage and the RemoteClient fetch helpers through
 * ProductImageUpload.
 */
public class InventoryApi extends ProductImageUpload {
    private final String TAG = InventoryApi.class.getSimpleName();

    /**
     * Blocking paged download of inventories: lastTag and lastIds are position markers and
     * start/length set the page window; lastIds goes through StringUtil.nullToEmpty before it is
     * put into the body.
     */
    public RemoteResponse queryAllInventories(long lastTag, String lastIds, int start, int length) {

        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", YSApplication.getServiceId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "allinventoryEx");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("lasttag", lastTag);
        bodyParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
        bodyParams.put("start", start);
        bodyParams.put("length", length);

        return fetchWithParams("/api/loginApi.do", headerParams, bodyParams, null);
    }


    /**
     * 查询商品数量
     */
    public BigDecimal getInventoryQty(Long invId, Long locationId, Long skuId) {
        // Every YSException or JSONException raised inside this try is printed, and control then
        // falls through to the final return of zero, so callers never see an exception from here.
        try {
            // The null check must run before the call below, because invId is unboxed to a
            // primitive long there; a null skuId is allowed and is simply left out of the request
            // body.
            if (invId == null || locationId == null) {
                return BigDecimal.ZERO;
            }
            RemoteResponse response = queryInventoryQtyDetail(invId, locationId, skuId);
            if (response == null) {
                return BigDecimal.ZERO;
            }
            JSONObject dataObject = response.getRequiredDataObject();
            if (dataObject == null) {
                return BigDecimal.ZERO;
            }
            Logger.debug(TAG, dataObject.toString());

            // getJSONArray throws JSONException when "list" is absent, which the catch below turns
            // into a zero result.
            JSONArray jsonArray = dataObject.getJSONArray("list");
            if(null == jsonArray && jsonArray.length() == 0){
                return BigDecimal.ZERO;
            }
            // Only the first element is read, because the loop returns on its first pass; for
            // example a list [{"qty":"12.5"},{"qty":"3"}] yields 12.5, an entry with no "qty"
            // yields 0, and an empty list skips the loop and reaches the zero at the end.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                BigDecimal qty = new BigDecimal(object.optString("qty","0"));
                 return qty;
            }
        } catch (YSException e){
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return BigDecimal.ZERO;
    }

    /**
     * Blocking form of the "findInvQtyDetail" query: invId is always sent, while locationId and
     * skuId are added only when they are non-null.
     */
    public RemoteResponse queryInventoryQtyDetail(long invId, Long locationId, Long skuId) {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", YSApplication.getServiceId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "findInvQtyDetail");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("invId", invId);
        if (locationId != null) {
            bodyParams.put("locationId", locationId);
        }
        if (skuId != null) {
            bodyParams.put("skuId", skuId);
        }

        return fetchWithParams("/api/loginApi.do", headerParams, bodyParams, null);
    }

    /**
     * Builds the same body as queryInventoryQtyDetail but dispatches it asynchronously with the
     * callback, so any parameter change must be made in both methods.
     */
    public void fetchInventoryQtyDetail(long invId, Long locationId, Long skuId, AbstractResponseCallback callback) {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", YSApplication.getServiceId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "findInvQtyDetail");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("invId", invId);
        if (locationId != null) {
            bodyParams.put("locationId", locationId);
        }
        if (skuId != null) {
            bodyParams.put("skuId", skuId);
        }

        RequestDispatcher.getInstance().dispatchRequest(null, "/api/loginApi.do", headerParams, bodyParams, null, callback);
    }

    /**
     * Takes a raw List and wraps it with wrapListParams into a POST body; its siId comes from the
     * login id rather than the service id.
     */
    public RemoteResponse commitInventory(List inventorys) {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", LoginUtils.getLoginId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "commit_inventory");

        return postWithBody("/api/loginApi.do", headerParams, wrapListParams(inventorys));
    }

    /**
     * Blocking image upload: the header contentType "file" marks the request as a file upload,
     * fileParams maps the form field "productImg" to the local image path, and the extra headers
     * map is passed empty.
     */
    public RemoteResponse uploadImage(Long productId, String imagePath) {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", LoginUtils.getLoginId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "uploadProductImg");
        headerParams.put("contentType", "file");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("productId", productId);

        HashMap<String, String> headers = new HashMap<String, String>();
        Map<String, String> fileParams = new HashMap<String, String>();
        fileParams.put("productImg", imagePath);

        return fetchWithPostParams("/api/loginApi.do", headerParams, bodyParams, headers, fileParams);
    }

    /**
     * 查询剩余库存数量
     */
    public RemoteResponse getSurplusQty(String ids, Location location) {

        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", YSApplication.getServiceId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "allinventory_surplusqty");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("ids", ids);
        // A null location, a null id, or an id equal to Long.MAX_VALUE all mean that no locationId
        // is sent; because the comparison unboxes getId(), it is a numeric comparison and not a
        // reference comparison.
        if (location != null && location.getId() != null && location.getId() != Long.MAX_VALUE) {
            bodyParams.put("locationId", location.getLocationid());
        }

        return fetchWithParams("/api/loginApi.do", headerParams, bodyParams, null);
    }

    /**
     * Uses the same location rule as getSurplusQty, and always sends showSku "0" for the
     * "allInvQty" query.
     */
    public RemoteResponse getAllInvQty(String invIds, Location location) {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", YSApplication.getServiceId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "allInvQty");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("invIds", invIds);
        if (location != null && location.getId() != null && location.getId() != Long.MAX_VALUE) {
            bodyParams.put("locationId", location.getLocationid());
        }
        bodyParams.put("showSku", "0");

        return fetchWithParams("/api/loginApi.do", headerParams, bodyParams, null);
    }

    /**
     * The parameters are primitives, so none can be null; skuId is sent only when it is greater
     * than zero, meaning 0 or a negative value queries without a sku, and the inventory key in
     * this body is the lowercase "invid".
     */
    public void querySerialNumbers(long invId, long locationId, long skuId, ResultResponseHandler handler) {
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("siId", YSApplication.getServiceId());
        headerParams.put("action", "queryData");
        headerParams.put("businessType", "inventorySerNum");
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("invid", invId);
        bodyParams.put("locationId", locationId);
        if (skuId > 0) {
            bodyParams.put("skuId", skuId);
        }

        RequestDispatcher.getInstance().dispatchUrl("/api/loginApi.do", headerParams, bodyParams, handler);
    }

    /**
     * 提交商品
     */
    public void submitInventory(Inventory inventory, AbstractResponseCallback callback) {
        // A null inventory returns immediately, and the callback is then never invoked.
        if (inventory == null)
            return;
        ParamBuilder builder = ParamBuilder.createQuery(RequestType.POST, "commit_inventory");

        // The inventory is put into a one-element list because
        // InventoryConverter.toUploadInventories and wrapListParams both take lists; this uses the
        // same "commit_inventory" type as commitInventory but builds the request as a ParamBuilder
        // POST.
        List<Inventory> inventories = new ArrayList<Inventory>(1);
        inventories.add(inventory);
        builder.setData(wrapListParams(InventoryConverter.toUploadInventories(inventories)));

        RequestDispatcher.getInstance().execute(builder, callback);
    }

    /**
     * 下载基础资料
     */
    public void downloadBaseData(BatchListener listener) {
        // One BatchRequest carries the five business types, and handleAsync returns at once, so
        // results and progress reach the caller only through the listener.
        BatchRequest request = BatchRequest.create(listener, BizType.UNIT, BizType.LOCATION, BizType.ASSIST, BizType.INVENTORY, BizType.DELETE);
        RequestDispatcher.getInstance().handleAsync(request);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        // Describes the first page of the "allinventoryEx" query: the position markers are set to
        // zero, the page holds 200 rows, and the builder is tagged BizType.INVENTORY.
        ParamBuilder builder = ParamBuilder.createQuery(RequestType.GET, "allinventoryEx");
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setBizType(BizType.INVENTORY);
        return builder;
    }

}
