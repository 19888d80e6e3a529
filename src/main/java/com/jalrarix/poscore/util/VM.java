/*
 * Reflection and Android caller utilities: collecting public instance methods along a class chain,
 * checking whether the binder caller's package holds a permission with a cache of positive
 * answers, naming the caller's package, and pulling the modulus text out of a certificate's public
 * key.
 */
package com.jalrarix.poscore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class VM {

    /**
     * Cache keys of caller and permission combinations already granted; accessed only while
     * synchronized on the set itself, and only ever added to.
     */
    private static HashSet<Long> okSet = new HashSet<Long>();

    public static void getDeclaredMethods(HashMap<String, Method> map,
                                          Class<?> c,
                                          Class<?> stopClass) {
        // Recursion ends at null, Object or stopClass, so neither Object nor stopClass contributes
        // methods.
        if ((c == null) || (c == Object.class) || (c == stopClass)) {
            return;
        }

        Method[] ms = c.getDeclaredMethods();
        int mod;

        for (Method m : ms) {
            mod = m.getModifiers();

            if (Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
                continue;
            }

            // Keyed by name and parameter count, so overloads of equal arity share one slot, and
            // superclasses, visited after the subclass, replace entries with the same key.
            map.put(m.getName() + '@' + m.getParameterTypes().length, m);
            m.setAccessible(true);
        }

        getDeclaredMethods(map, c.getSuperclass(), stopClass);
    }

    public static boolean checkPermission(Context cxt, String perm) {
        PackageManager pm = cxt.getPackageManager();
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        // Folds uid, permission hash and pid into one long used as the cache key.
        Long l = (uid * 1313131313131313L + perm.hashCode()) * 131313131313133L
                 + pid;

        synchronized (okSet) {
            if (okSet.contains(l)) {
                return true;
            }
        }

        System.out.println("uid:" + uid + " pid:" + pid);
        String p = pm.getNameForUid(uid);
        System.out.println("caller:>>>>>>>" + p);

        // A uid with no package name is refused without scanning packages.
        if (p == null) {
            return false;
        }

        List<PackageInfo> pis = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (PackageInfo pi : pis) {
            String name = pi.packageName;
            System.out.println("ins " + name);

            // Only the caller's own package is examined: it must both request perm and have it
            // granted; the loop stops after that package either way.
            if (name.equals(p)) {
                if (pi.requestedPermissions != null) {
                    for (String permm : pi.requestedPermissions) {
                        System.out.println("   P>" + permm);

                        if (perm.equals(permm)
                            && pm.checkPermission(perm, name) == PackageManager.PERMISSION_GRANTED) {
                            synchronized (okSet) {
                                okSet.add(l);
                            }

                            return true;
                        }
                    }
                }

                break;
            }
        }

        return false;
    }

    public static String getCaller(Context cxt) {
        PackageManager pm = cxt.getPackageManager();
        int uid = Binder.getCallingUid();
        System.out.println("uid:" + uid);
        String p = pm.getNameForUid(uid);
        System.out.println("caller:>>>>>>>" + p);
        return p;
    }

    public static String getPublicKey(byte[] ps) {
        String re=null;
    	try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cc = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(ps));
			String r= cc.getPublicKey().toString();
			// Takes the text after "modulus: " up to the next newline in the key's string form; a
			// certificate that fails to parse leaves the result null.
			int p=r.indexOf("modulus: ");
			int p2=r.indexOf("\n",r.indexOf("modulus:"));
			re=r.substring(p+9,p2);
			Log.d("TRACK", re);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return re;
    }    
}
