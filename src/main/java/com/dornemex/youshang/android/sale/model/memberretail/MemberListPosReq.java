package com.dornemex.youshang.android.sale.model.memberretail;

/**
 * Body of the request for one page of the members that the POS may sync
 * (jdy.member.mbBaseInfoService.listpos), optionally filtered by a quick-search key.
 */
public class MemberListPosReq {

    private Integer pageIndex;
    private Integer pageSize;
    private String skey;

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }
}
