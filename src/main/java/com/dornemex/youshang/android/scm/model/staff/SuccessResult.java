/*
 * Extends the global success result for staff responses with a nullable modification time, and
 * overrides getState and setState so they use this class's own state field.
 */
package com.dornemex.youshang.android.scm.model.staff;

public class SuccessResult extends com.dornemex.youshang.android.scm.model.global.SuccessResult {

    private static final long serialVersionUID = 1940284859692180608L;
    
    private Long modifyTime;

    private int state;

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }
}
