package com.dornemex.youshang.android.scm.ui.global;

/**
 * 首页返回监听
 */
public interface HomeReturnListener {

    /**
     * 返回首页时回调
     *
     * @param moduleId 子界面id
     */
    void onComeBackHome(int moduleId);
}
