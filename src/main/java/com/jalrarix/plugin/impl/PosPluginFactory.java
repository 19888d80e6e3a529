/*
 * Builds proxies to a plugin service in a given package and class, in the same way as
 * PosApiFactory: each overload wraps a bridge in IpcProxy on the PosPlugin.IPC channel, with 10002
 * passed where the API clients pass 10000.
 */
package com.jalrarix.plugin.impl;

import android.content.Context;

import com.jalrarix.plugin.IPosPlugin;
import com.jalrarix.plugin.IpcProxy;
import com.jalrarix.poscore.ICmdBridge;
import com.jalrarix.poscore.cmdbridge.BinderCommClient;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;

public class PosPluginFactory
{

	public static IPosPlugin newInstance(Context ctx, String pkg, String className)
	{
		BinderCommClient cm = new BinderCommClient("PosPlugin.comm", ctx, pkg, className, 10002);
		return IpcProxy.as("PosPlugin.IPC", IPosPlugin.class, cm);
	}

	public static IPosPlugin newInstance(Context ctx, String pkg, String className, int sid, int key)
	{
		BinderCommClient cm = new BinderCommClient("PosPlugin.comm", ctx, pkg, className, 10002);
		cm.setSessionID(sid);
		cm.setTaskID(key);
		return IpcProxy.as("PosPlugin.IPC", IPosPlugin.class, cm);
	}

	public static IPosPlugin newInstance2(Context ctx, String pkg, String className, int sid, int key)
	{
		// BinderCommClient2 is used here with the same PosPlugin.comm and PosPlugin.IPC names as
		// the BinderCommClient overloads.
		BinderCommClient2 cm = new BinderCommClient2("PosPlugin.comm", ctx, pkg, className, 10002);
		cm.setSessionID(sid);
		cm.setTaskID(key);
		return IpcProxy.as("PosPlugin.IPC", IPosPlugin.class, cm);
	}
	
	/**
	 * 生成指定类型的插件接口
	 */
	public static <T> T newPluginImpl(Class<T> cls, Context ctx, String pkg, String className, int sid, int key)
	{
		BinderCommClient cm = new BinderCommClient("PosPlugin.comm", ctx, pkg, className, 10002);
		cm.setSessionID(sid);
		cm.setTaskID(key);
		// cls lets the caller pick the interface the proxy implements in place of IPosPlugin.
		return IpcProxy.as("PosPlugin.IPC", cls, cm);
	}

	public static IPosPlugin newInstance(ICmdBridge bridge)
	{
		return IpcProxy.as("PosPlugin.IPC", IPosPlugin.class, bridge);
	}

}
