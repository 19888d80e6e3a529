/*
 * Stand-in for the Alibaba Sophix hot-patch SDK (com.taobao.sophix), which is not served: the
 * callback through which the patch manager reports the outcome of loading a patch.
 */
package com.taobao.sophix.listener;

/**
 * Receives the patch manager's status reports.
 */
public interface PatchLoadStatusListener {

    /**
     * @param mode               the patch mode
     * @param code               a status code, e.g. 1 loaded, 6 no new patch, 12 restart needed
     * @param info               a readable description
     * @param handlePatchVersion the patch version concerned, 0 for none
     */
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
