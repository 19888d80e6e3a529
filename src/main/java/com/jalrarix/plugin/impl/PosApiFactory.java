/*
 * Builds IPosApi proxies by wrapping a command bridge in IpcProxy on the PosApi.IPC channel, or on
 * PosApi2.IPC for the newInstance2 variants that use BinderCommClient2. The static package and
 * class set by setDefaultServiceInfo, which APosPluginService calls on each plugin init, are
 * passed to the clients of overloads that take no explicit target; when they are absent the client
 * is built without one. Overloads taking sid and key stamp them on the client as session id and
 * task id.
 */
package com.jalrarix.plugin.impl;

import android.content.Context;

import com.jalrarix.plugin.IPosApi;
import com.jalrarix.plugin.IpcProxy;
import com.jalrarix.poscore.ICmdBridge;
import com.jalrarix.poscore.cmdbridge.BinderCommClient;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;

/**
 * IPosApi 工厂类.<br>
 * 
 *
 */
public class PosApiFactory
{
	/**
	 * Shared across the process and overwritten by each init; both start as null.
	 */
	private static String pkgName;
	private static String className;
	
	/**
	 * 设置默认接口服务包名和类名
	 */
	public synchronized static void setDefaultServiceInfo(String pkgName, String className)
	{
		PosApiFactory.pkgName = pkgName;
		PosApiFactory.className = className;
	}
	
	/**
	 * 生成接口
	 */
	public static IPosApi newInstance(Context ctx)
	{
		IPosApi r;
		// The explicit-target overload is used only when both fields are set; if either is null
		// the default-target client is built.
		if (pkgName != null && className != null)
		{
			r = PosApiFactory.newInstance(ctx, pkgName, className);
		}
		else
		{
			r = IpcProxy.as("PosApi.IPC", IPosApi.class, new BinderCommClient("PosApi.comm", ctx, 10000));
		}

		return r;
	}
	/**
	 * 生成接口, 并设置 sessionID 和 taskID
	 */
	public static IPosApi newInstance(Context ctx, int sid, int key)
	{
		IPosApi r;
		if (pkgName != null && className != null)
		{
			r = PosApiFactory.newInstance(ctx, pkgName, className, sid, key);
		}
		else
		{
			BinderCommClient cm = new BinderCommClient("PosApi.comm", ctx, 10000);
			cm.setSessionID(sid);
			cm.setTaskID(key);
			r = IpcProxy.as("PosApi.IPC", IPosApi.class, cm);
		}

		return r;
	}

	/**
	 * 使用指定参数生成一个接口
	 */
	public static IPosApi newInstance(Context ctx, String pkg, String className)
	{
		BinderCommClient cm = new BinderCommClient("PosApi.comm", ctx, pkg, className, 10000);
		return IpcProxy.as("PosApi.IPC", IPosApi.class, cm);
	}
	/**
	 * 使用指定参数生成一个接口2
	 */
	public static IPosApi newInstance(Context ctx, String pkg, String className, int sid, int key)
	{
		BinderCommClient cm = new BinderCommClient("PosApi.comm", ctx, pkg, className, 10000);
		cm.setSessionID(sid);
		cm.setTaskID(key);
		return IpcProxy.as("PosApi.IPC", IPosApi.class, cm);
	}

	/**
	 * 生成接口
	 */
	public static IPosApi newInstance2(Context ctx, String pkg, String className)
	{
		BinderCommClient2 cm = new BinderCommClient2("PosApi2.comm", ctx, pkg, className, 10000);
		return IpcProxy.as("PosApi2.IPC", IPosApi.class, cm);
	}

	/**
	 * 生成接口
	 */
	public static IPosApi newInstance2(Context ctx, String pkg, String className, int sid, int key)
	{
		BinderCommClient2 cm = new BinderCommClient2("PosApi2.comm", ctx, pkg, className, 10000);
		cm.setSessionID(sid);
		cm.setTaskID(key);
		return IpcProxy.as("PosApi2.IPC", IPosApi.class, cm);
	}
	public static IPosApi newInstance2(Context ctx,  int sid, int key)
	{
		BinderCommClient2 cm;
		// Unlike newInstance, the default-target client is chosen only when both fields are null;
		// if just one is set, the explicit-target constructor receives the other as null.
		if (pkgName == null && className == null) {
			cm = new BinderCommClient2("PosApi2.comm", ctx, 10000);
		}
		else {
			cm = new BinderCommClient2("PosApi2.comm", ctx, pkgName, className, 10000);
			
		}
		System.out.println("BinderCommClient2=======BinderCommClient2");
		cm.setSessionID(sid);
		cm.setTaskID(key);
		return IpcProxy.as("PosApi2.IPC", IPosApi.class, cm);
	}
	
	/**
	 * 生成接口
	 */
	public static IPosApi newInstance(ICmdBridge bridge)
	{
		// Uses a caller-supplied bridge, so no context, session id or task id is set here.
		return IpcProxy.as("PosApi.IPC", IPosApi.class, bridge);
	}
	
}
