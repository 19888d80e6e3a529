package com.dornemex.youshang.android.sale.model.retail;

/**
 * What the retail access token is made of: the retail user id, the login name and the retail
 * database (dbid) the account set is bound to.
 */
public class TokenInfo {

    private long userid;

    private String loginName;

    private long dbid;

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setDbid(long dbid) {
        this.dbid = dbid;
    }
}
