package com.dornemex.youshang.android.sale.model.memberretail;

/**
 * Body of the retail member list request (jdy.member.mbBaseInfoService.list): one page of members,
 * filtered by a quick-search key and, through info, by mobile number.
 */
public class MemberListReq {

    /** 0 lists members that are not deleted */
    private Integer deleted;
    private Integer pageIndex;
    private Integer pageSize;
    private String skey;
    private Info info;

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Exact-match conditions of the list request.
     */
    public static class Info {

        private String mobile;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
