/*
 * Wraps a Binder command bridge in an IpcProxy so that callers use it as an IPrepaidPlugin. The
 * overloads differ in who builds the bridge and whether session and task ids are set.
 */
package com.jalrarix.prepaid.impl;

import android.content.Context;

import com.jalrarix.plugin.IpcProxy;
import com.jalrarix.poscore.ICmdBridge;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;
import com.jalrarix.prepaid.IPrepaidPlugin;

public class PosPluginPrepaidFactory {
    public static IPrepaidPlugin newInstance(Context ctx, String pkgName, String srcName) {
        return (IPrepaidPlugin) IpcProxy.as("PosPlugin.PP.IPC", IPrepaidPlugin.class, new BinderCommClient2("PosPlugin.PP.comm", ctx, pkgName, srcName, 10002));
    }

	public static IPrepaidPlugin newInstance(Context ctx, String pkgName, String srcName, int sid, int tid) {
		BinderCommClient2 comm = new BinderCommClient2("PosPlugin.PP.comm", ctx, pkgName, srcName, 10002);
		// The ids are set on the bridge before it is wrapped, so every proxied call carries them.
		comm.setSessionID(sid);
		comm.setTaskID(tid);
		return (IPrepaidPlugin) IpcProxy.as("PosPlugin.PP.IPC", IPrepaidPlugin.class, comm);
	}

    /**
     * Reuses a bridge supplied by the caller as is, so any ids or target it needs must be set
     * beforehand.
     */
    public static IPrepaidPlugin newInstance(ICmdBridge comm) {
        return (IPrepaidPlugin) IpcProxy.as("PosPlugin.PP.IPC", IPrepaidPlugin.class, comm);
    }

}
