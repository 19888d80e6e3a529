package com.jalrarix.poscore.impl;

import android.content.Context;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.poscore.PosCore;
import com.jalrarix.poscore.cmdbridge.BinderCommClient;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;

import java.util.HashMap;

public class PosCoreFactory {
	/**
	 * Builds a PosCore over the "PosCore.IPC" binder client bound to its default service.
	 */
	public static PosCore newInstance(Context context) {
		return new PosCore(new BinderCommClient("PosCore.IPC", context));
	}
	public static PosCore newInstance(Context context, HashMap<String, String> map) {
		
		// The values under Name_EX+"1100" and Name_EX+"1101" are passed on as the service's package
		// and class names. They are used only when both are present, otherwise the plain
		// constructor binds the default service.
		String pkgName = map.get(PosConfig.Name_EX+"1100");
		String className = map.get(PosConfig.Name_EX+"1101");
		if(pkgName != null && className != null)
		{
		    return new PosCore(new BinderCommClient("PosCore.IPC", context,pkgName, className,100) , map);
		}
		else
		    return new PosCore(new BinderCommClient("PosCore.IPC", context) , map);

	}
	
	/**
	 * Same selection as newInstance, but it builds on BinderCommClient2.
	 */
	public static PosCore newInstance2(Context context, HashMap<String, String> map) {
		
		String pkgName = map.get(PosConfig.Name_EX+"1100");
		String className = map.get(PosConfig.Name_EX+"1101");
		if(pkgName != null && className != null)
		{
		    return new PosCore(new BinderCommClient2("PosCore.IPC", context,pkgName, className,100) , map);
		}
		else
		    return new PosCore(new BinderCommClient2("PosCore.IPC", context) , map);

	}
}
