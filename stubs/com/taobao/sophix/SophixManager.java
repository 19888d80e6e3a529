/*
 * Stand-in for the Alibaba Sophix hot-patch SDK (com.taobao.sophix), which is not served. There is
 * no patch service here: the manager keeps its settings, loads nothing, and answers every query
 * with "no new patch" (status code 6), as the real service does when none is published.
 */
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * The hot-patch manager: configured once from the Application, then asked for new patches.
 */
public class SophixManager {

    /** Query stage: no new patch is published. */
    public static final int CODE_REQ_NOUPDATE = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private String aesKey;
    private boolean enableDebug;
    private PatchLoadStatusListener listener;
    private boolean initialized;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /** Loads the local patches; there are none. */
    public void initialize() {
        initialized = true;
    }

    /** Asks the patch service for a new patch; the answer is always "no new patch". */
    public void queryAndLoadNewPatch() {
        if (initialized && listener != null) {
            listener.onLoad(0, CODE_REQ_NOUPDATE, "no new patch for version " + appVersion, 0);
        }
    }

    /** Removes the local patches; there are none. */
    public void cleanPatches() {
    }
}
