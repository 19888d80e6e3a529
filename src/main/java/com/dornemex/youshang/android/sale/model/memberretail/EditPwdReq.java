/*
 * Request body for changing a password across several records at once. It carries the target ids
 * as a list and two password strings, dypwd and pwd, which the shown code only stores.
 */
package com.dornemex.youshang.android.sale.model.memberretail;

import java.util.List;

public class EditPwdReq {

    /**
     * One request can name many ids. A null list and an empty list are different states, and
     * neither is checked here.
     */
    private List<String> ids;
    private String dypwd;
    private String pwd;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public String getDypwd() {
        return dypwd;
    }

    public void setDypwd(String dypwd) {
        this.dypwd = dypwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
