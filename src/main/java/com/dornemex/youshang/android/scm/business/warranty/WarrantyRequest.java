/*
 * Fetches one page of shelf-life batch records from the remote service. queryPage puts the login
 * id, action and business type in the request parameters, and puts paging and an optional location
 * filter in the data map. It then sends both through RemoteClient's fetchWithParams, and
 * getParamBuilder sets the request up as a GET query.
 */
package com.dornemex.youshang.android.scm.business.warranty;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.sale.common.session.SaleSession;

import java.util.HashMap;
import java.util.Map;

public class WarrantyRequest extends RemoteClient{

	private final String TAG = WarrantyRequest.class.getSimpleName();

	@Override
	public ParamBuilder getParamBuilder() {
		return ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_assist");
	}

    public RemoteResponse queryPage(int pageNumber) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("siId", LoginUtils.getLoginId());
        params.put("action", "queryData");
        params.put("businessType", "getWarranty");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("page", pageNumber);
        // Page size is fixed at 500 rows, so reading more than that needs further page numbers.
        data.put("rows", 500);
        Location location = SaleSession.getInstance().getLocation();
        if (location != null) {
            data.put("locationId", location.getLocationid());
        }
        return fetchWithParams("/api/loginApi.do", params, data, null);
    }

}
