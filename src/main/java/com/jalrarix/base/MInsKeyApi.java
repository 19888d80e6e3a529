/*
 * Forwards TMK add and delete calls unchanged to an IMInsKeyApi delegate. The delegate is either
 * passed in or an IpcProxy over a BinderCommClient2 whose target comes from the config map.
 */
package com.jalrarix.base;

import android.content.Context;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.plugin.IpcProxy;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;

import java.util.HashMap;

public class MInsKeyApi implements IMInsKeyApi {

    final IMInsKeyApi base;

    /**
     * config must be non-null, since get is called on it directly.
     */
    public MInsKeyApi(Context context, HashMap<String, String> config) {
        BinderCommClient2 comm;
        // The service's package and class names are used only when both entries are configured.
        // Otherwise the client binds its default service.
        String pkgName = config.get(PosConfig.Name_EX + "1100");
        String className = config.get(PosConfig.Name_EX + "1101");
        if (pkgName != null && className != null) {
            comm = new BinderCommClient2("MInsKeyApi", context, pkgName, className, 10003);
        } else {
            comm = new BinderCommClient2("MInsKeyApi", context, 10003);
        }
        base = IpcProxy.as("MInsKeyApi", IMInsKeyApi.class, comm);
    }

    /**
     * Takes any implementation directly and skips the Binder client setup.
     */
    public MInsKeyApi(IMInsKeyApi base)
    {
        this.base = base;
    }

    /**
     * Adds no checks or state; the arguments go to base as given.
     */
    public void addTmk(byte[] tmkBlock, String mainAID, String otherAID, HashMap<String, String> param){
        base.addTmk(tmkBlock, mainAID, otherAID, param);
    }
    public void delTmk(String uniID, String eseID){
        base.delTmk(uniID, eseID);
    }
}
