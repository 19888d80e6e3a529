package com.dornemex.youshang.android.sale.model.memberretail;

/**
 * Body of the request for one POS member by id (jdy.member.mbBaseInfoService.findpos).
 */
public class MemberPosReq {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
