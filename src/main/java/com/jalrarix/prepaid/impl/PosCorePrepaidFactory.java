/*
 * Builds PosCorePrepaid clients that talk over BinderCommClient2. The config overload fills in a
 * default package and service name when they are absent.
 */
package com.jalrarix.prepaid.impl;

import android.content.Context;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;
import com.jalrarix.prepaid.PosCorePrepaid;

import java.util.HashMap;

public class PosCorePrepaidFactory {
    public static PosCorePrepaid newInstance(Context ctx) {
        return new PosCorePrepaid(new BinderCommClient2("PosCore.PP.IPC", ctx), new HashMap<String, String>());
    }

    public static PosCorePrepaid newInstance(Context ctx, HashMap<String, String> config) {
        // Both names are read from keys made of PosConfig.Name_EX plus "1100" and "1101".
        String pkgName = config.get(PosConfig.Name_EX + "1100");
        String srcName = config.get(PosConfig.Name_EX + "1101");

        if(pkgName == null){
            pkgName = "com.jalrarix.cashiercoreapp";
            // A missing value is written back into the caller's map, so the map passed on to
            // PosCorePrepaid carries the default too.
            config.put(PosConfig.Name_EX + "1100", pkgName);
        }

        if(srcName == null){
            srcName = ".services.CoreAppService";
            config.put(PosConfig.Name_EX + "1101", srcName);
        }

        return new PosCorePrepaid(new BinderCommClient2("PosCore.PP.IPC", ctx, pkgName, srcName, 100), config);
    }
}
