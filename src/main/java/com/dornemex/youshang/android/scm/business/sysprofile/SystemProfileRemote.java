/*
 * Builds the two HTTP calls for the system profile against /api/loginApi.do. Both use action
 * queryData and differ by businessType: all_systemprofile fetches the profile and
 * commit_systemprofile posts changes. The commit body holds only the profile fields that are
 * non-null, matching the partial update SystemProfileBiz.updateProfile makes locally.
 */
package com.dornemex.youshang.android.scm.business.sysprofile;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程接口调用服务
 * 
 */
public class SystemProfileRemote extends RemoteClient {

    /**
     * 获取系统配置
     */
    public RemoteResponse fetchProfile() {
        // The response is returned without checking it; SystemProfileSync checks isSuccess before
        // parsing.
        Map<String, Object> paramData = new HashMap<String, Object>();
        paramData.put("siId", YSApplication.getServiceId());
        paramData.put("action", "queryData");
        paramData.put("businessType", "all_systemprofile");

        return fetch("/api/loginApi.do", paramData);
    }

    /**
     * 创建更新系统配置的请求
     */
    public RemoteResponse buildProfileRequest(SystemProfile profile) {
        Map<String, Object> paramData = new HashMap<String, Object>();
        // siId here comes from LoginUtils.getLoginId, whereas fetchProfile fills the same key from
        // YSApplication.getServiceId.
        paramData.put("siId", LoginUtils.getLoginId());
        paramData.put("action", "queryData");
        paramData.put("businessType", "commit_systemprofile");

        // A field left null is not added to this map, so the server receives only the fields the
        // caller set.
        Map<String, Object> profileMap = new HashMap<String, Object>();

        // These two flags go out as the integers 1 and 0, matching the "1" text the parser reads.
        // AutoFillSettAmount below is sent as the strings "1"/"0", and ISSERNUM, ISWARRANTY,
        // SkuRequired, TaxRequiredCheck and InvPriceIsTax as raw Booleans.
        if (profile.getBillRequiredCheck() != null) {
            profileMap.put("BillRequiredCheck", profile.getBillRequiredCheck() ? 1 : 0);
        }
        if (profile.getRequiredCheckStore() != null) {
            profileMap.put("RequiredCheckStore", profile.getRequiredCheckStore() ? 1 : 0);
        }
        if (profile.getPricePrecision() != null) {
            profileMap.put("PricePrecision", profile.getPricePrecision());
        }
        if (profile.getQtyPrecision() != null) {
            profileMap.put("QtyPrecision", profile.getQtyPrecision());
        }
        if (profile.getCompanyAddr() != null) {
            profileMap.put("CompanyAddr", profile.getCompanyAddr());
        }
        if (profile.getCompanyName() != null) {
            profileMap.put("CompanyName", profile.getCompanyName());
        }
        if (profile.getCompanyPostalCode() != null) {
            profileMap.put("CompanyPostalCode", profile.getCompanyPostalCode());
        }
        if (profile.getControlDate() != null) {
            profileMap.put("ControlDate", profile.getControlDate());
        }
        if (profile.getDefaultInvAcctMethod() != null) {
            profileMap.put("DefaultInvAcctMethod", profile.getDefaultInvAcctMethod());
        }
        if (profile.getFax() != null) {
            profileMap.put("Fax", profile.getFax());
        }
        if (profile.getISSERNUM() != null) {
            profileMap.put("ISSERNUM", profile.getISSERNUM());
        }
        if (profile.getISWARRANTY() != null) {
            profileMap.put("ISWARRANTY", profile.getISWARRANTY());
        }
        if (profile.getPhone() != null) {
            profileMap.put("Phone", profile.getPhone());
        }
        if (profile.getSkuRequired() != null) {
            profileMap.put("SkuRequired", profile.getSkuRequired());
        }
        if (profile.getTaxRequiredCheck() != null) {
            profileMap.put("TaxRequiredCheck", profile.getTaxRequiredCheck());
        }
        if (profile.getTaxRequiredInput() != null) {
            profileMap.put("TaxRequiredInput", profile.getTaxRequiredInput());
        }
        if(profile.getAutoFillSettAmount() != null){
        	profileMap.put("AutoFillSettAmount", profile.getAutoFillSettAmount() ? "1" : "0");
        }
        if(profile.getProductPriceContainTax() != null)
        {
        	// The model field ProductPriceContainTax travels under the server name InvPriceIsTax,
        	// the key the parser reads.
        	profileMap.put("InvPriceIsTax", profile.getProductPriceContainTax());
        }
        
        // The routing parameters and the profile map are passed separately, the map first going
        // through wrapMapParams as the body argument.
        return this.postWithBody("/api/loginApi.do", paramData,
                wrapMapParams(profileMap));
    }
}
