/*
 * Downloads and installs two packages and blocks until the outcome is known or a timeout passes.
 * It first starts the `TWeiposImpl` SDK and waits briefly for its init callback. It then registers
 * a callback with `TInstallManagerImp` and requests the download of both packages. Callback result
 * codes are gathered through `Waiter`, a one-shot latch holding a value; the caller's thread waits
 * on it while the callbacks call `end`.
 */
package com.jalrarix.poscore.cmdbridge;

import android.content.Context;
import android.util.Log;

import com.jalrarix.poscore.install.TInstallManagerImp;
import com.jalrarix.poscore.install.TWeiposImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Waits at most 300 ms for the init callback and ignores the outcome, so the download runs
     * whether init reported success, an error, or nothing in time.
     */
    private static void initWeipos(Context ctx){
        final Waiter<Boolean> waiter = new Waiter<>();
        TWeiposImpl.as()
                .init(ctx, new TWeiposImpl.OnInitListener() {
                    @Override
                    public void onInitOk() {
                        System.out.println("sdk init ok");
                        waiter.end(true);
                    }

                    @Override
                    public void onError(String msg) {
                        System.out.println("sdk init err:" + msg);
                        waiter.end(false);
                    }

                    @Override
                    public void onDestroy() {

                    }
                });
        waiter.getResult(300);
    }

    public static boolean downLoadAndInstall_wait(Context ctx,String pkg1,String pkg2){
        System.out.println("do downLoadAndInstall_wait :"+pkg1+"_"+pkg2);
        initWeipos(ctx);

        // Both names are added as given, so the count of expected results is always 2.
        List<String> downPkgs=new ArrayList<String>();
        downPkgs.add(pkg1);
        downPkgs.add(pkg2);

        //开始安装
        TInstallManagerImp installManager = new TInstallManagerImp();
        final Waiter<Integer> waiter = new Waiter<>();
        // Each code 2 or 4 counts down once; for example pkg1 "install ok" (4) leaves 1, then pkg2
        // "not need download" (2) reaches 0 and ends the wait with 2.
        final AtomicInteger remaining = new AtomicInteger(downPkgs.size());
        final TInstallManagerImp.InstallCallback cb = new TInstallManagerImp.InstallCallback() {
            @Override
            public void getInstallResult(String pkg, int resultCode) {
                System.out.println("String>>"+resultCode);
                switch (resultCode){
                    // Code 0 only logs and keeps waiting. An error ends the wait at once; success
                    // codes end it only after every requested package has reported one.
                    case 0:
                        Log.i(TAG, "downlaod ok:"+pkg);
                        break;
                    case 1:
                        Log.i(TAG, "downlaod err:"+pkg);
                        waiter.end(resultCode);
                        break;
                    case 2:
                        Log.i(TAG, "not need downlaod:"+pkg);
                        if (remaining.decrementAndGet() <= 0) {
                            waiter.end(resultCode);
                        }
                        break;
                    case 4:
                        Log.i(TAG, "install ok:"+pkg);
                        if (remaining.decrementAndGet() <= 0) {
                            waiter.end(resultCode);
                        }
                        break;
                    default:break;
                }
            }
        };
        // The callback is registered before the download starts, so early results are not missed.
        installManager.setInstallCallback(cb);

        installManager.downloadPackage(downPkgs);

        // Null after 40000 ms with no `end`, and 1 after an error, both give false; only a final
        // code of 2 or 4 gives true. Codes other than 0, 1, 2 and 4 are ignored.
        Integer wRet=waiter.getResult(40000);//40秒出结果
        return wRet!=null&&
                (wRet==4||wRet==2);
    }




    public static class Waiter<T> {
        private volatile boolean isSet;
        private volatile T value;

        /**
         * May be called more than once; each call overwrites the stored value.
         */
        public synchronized void end(T v) {
            value = v;
            isSet = true;
            notifyAll();
        }

        public T getResult() {
            // 1999999999 ms is about 23 days, so in practice this waits until `end` is called.
            return getResult( 1999999999);
        }

        /**
         * `wait` releases the monitor so `end` can run; the loop checks again every 200 ms. On
         * timeout or interrupt it returns the current value, which is null if `end` was never
         * called. A millis value of 0 or less returns at once.
         */
        public synchronized T getResult(int millis) {
            long timeout = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < timeout) {
                if (isSet) {
                    return value;
                }
                try {
                    wait(200);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return value;
        }
    }
}
