/*
 * Result of saving a record on the server: an int state, an online id and a temporary id. The
 * contact result extends it with contact-specific fields.
 */
package com.dornemex.youshang.android.scm.model.global;

import java.io.Serializable;

public class SuccessResult implements Serializable {

    private static final long serialVersionUID = 7716617641560419597L;
    
    /**
     * The state is a primitive int and defaults to 0, while both ids are Long and default to null.
     */
    private int state;
    
    private Long onlineId;
    
    private Long tempId;

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public Long getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(Long onlineId) {
        this.onlineId = onlineId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
