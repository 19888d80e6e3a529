package com.jalrarix.poscore.impl;

import android.content.Context;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.poscore.PosCore;
import com.jalrarix.poscore.cmdbridge.BinderCommClient;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;

import java.util.HashMap;

public class PosCoreFactory {
	/**
	 * Builds a PosCore over the "PosCore.IPC" binder client without credentials.
	 */
	public static PosCore newInstance(Context context) {
		return new PosCore(new BinderCommClient("PosCore.IPC", context));
	}
	public static PosCore newInstance(Context context, HashMap<String, String> map) {
		
		// The values under Name_EX+"1100" and Name_EX+"1101" are passed on as aid and key. The
		// credentialed client is used only when both are present, otherwise the plain constructor
		// is used.
		String aid = map.get(PosConfig.Name_EX+"1100");
		String key = map.get(PosConfig.Name_EX+"1101");
		if(aid != null && key != null)
		{
		    return new PosCore(new BinderCommClient("PosCore.IPC", context,aid, key,100) , map);
		}
		else
		    return new PosCore(new BinderCommClient("PosCore.IPC", context) , map);

	}
	
	/**
	 * Same selection as newInstance, but it builds on BinderCommClient2.
	 */
	public static PosCore newInstance2(Context context, HashMap<String, String> map) {
		
		String aid = map.get(PosConfig.Name_EX+"1100");
		String key = map.get(PosConfig.Name_EX+"1101");
		if(aid != null && key != null)
		{
		    return new PosCore(new BinderCommClient2("PosCore.IPC", context,aid, key,100) , map);
		}
		else
		    return new PosCore(new BinderCommClient2("PosCore.IPC", context) , map);

	}
}
