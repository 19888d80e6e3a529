/*
 * Connects to an Android service by explicit component name, then sends commands to it as
 * synchronous binder transactions. `open` binds with `BIND_AUTO_CREATE` and blocks for up to 20
 * seconds until `onServiceConnected` stores the service binder in `ib`. `sendCmd` and `initBinder`
 * need that binder and fail with `IOException` once `close` or a disconnect has cleared it. Each
 * request starts with a fixed marker, the current session id and the current task id. The reply
 * must echo the marker before its payload is accepted. `conn` and `ib` are shared with the
 * connection callbacks under `lock`.
 */
package com.jalrarix.poscore.cmdbridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.jalrarix.poscore.Cmd;
import com.jalrarix.poscore.ICmdBridge;

import java.io.IOException;

public class BinderCommClient implements ICmdBridge {
    /**
     * Written as the first int of every request, and required as the first int of every reply; any
     * other value fails the call.
     */
    private final static int FLAG = 0x12345678;
    private final Context context;
    private final String logTagName;
    private final String pkgName;
    private final String className;
    /**
     * Transaction code used by the one-argument `sendCmd`.
     */
    protected final int defCode;

    public Context getContext() {
        return context;
    }

    /**
     * Uses log tag "BinderCommClient", transaction code 100 and the default service component set
     * up by the three-argument constructor.
     */
    public BinderCommClient(Context context) {
        this("BinderCommClient", context, 100);
    }

    public BinderCommClient(String logTagName, Context context) {
        this(logTagName, context, 100);
    }

    public BinderCommClient(String logTagName, Context context, String pkgName, String className, int defCode) {
        this.logTagName = logTagName;
        this.context = context;
        this.pkgName = pkgName;
        // A class name starting with '.' is taken relative to `pkgName`:
        // "com.jalrarix.cashiercoreapp" with ".services.CoreAppService" becomes
        // "com.jalrarix.cashiercoreapp.services.CoreAppService"; null, empty or fully qualified
        // names are kept as given.
        this.className = (className == null || className.length() <= 0 || className.charAt(0) != '.') ? className : (pkgName + className);
        this.defCode = defCode;
    }

    public BinderCommClient(String logTagName, Context context, int defCode) {
        this(logTagName, context, "com.jalrarix.cashiercoreapp", ".services.CoreAppService", defCode);
    }

    /**
     * Guards `conn` and `ib`; the connection callbacks call `notifyAll` on it to wake a thread
     * waiting in `getIB`.
     */
    final Object lock = new Object();
    private ServiceConnection conn;
    /**
     * Volatile because `isClosed`, `sendCmd` and `initBinder` read it without holding `lock`.
     */
    protected volatile IBinder ib;

    /**
     * Returns the connected binder, polling in 500 ms waits for up to 20 s; `lock.wait` releases
     * the monitor so `onServiceConnected` can set `ib`; throws if not bound, on timeout, or on
     * interrupt (the interrupt flag is restored).
     */
    private IBinder getIB() throws IOException {
        synchronized (lock) {
            if (conn == null) {
                throw new IOException("服务连接失败.");
            }
            if (ib != null) {
                return ib;
            }
            //等待最多20秒
            long endtime = System.currentTimeMillis() + 20000;
            while (ib == null && System.currentTimeMillis() < endtime) {
                try {
                    lock.wait(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // `ib` can still be null here after a timeout, an interrupt, or a disconnect callback that
        // cleared it while this thread waited.
        if (ib == null) {
            throw new IOException("服务连接断开了.");
        }
        return ib;
    }

    @Override
    public void open() throws IOException {
        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(logTagName, "BinderCommClient=======onServiceDisconnected=");
                synchronized (lock) {
                    // `close` re-enters `lock` (monitors are reentrant), unbinds and clears `ib`
                    // and `conn`, so later sends fail until `open` is called again.
                    close();
                    lock.notifyAll();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(logTagName, "BinderCommClient=======onServiceConnected=");
                synchronized (lock) {
                    ib = service;
                    lock.notifyAll();
                }
            }
        };
        Intent intent = new Intent();
        Log.i(logTagName,"do bind "+pkgName+"/"+className);
        intent.setComponent(new ComponentName(pkgName,className));
        // A false result means no binding was made, so `conn` is dropped and `getIB` would
        // otherwise report the generic failure.
        boolean bret=context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        Log.i(logTagName,"bindService======"+bret);
        if(!bret){
            conn=null;
            throw new IOException("服务连接失败.");
        }
        try {
            // Blocks until connected; on failure `close` unbinds, so no half-open binding is left
            // behind.
            getIB();
        } catch (IOException e) {
            close();
            throw e;
        }
    }


    @Override
    public void close() {
        // Safe to call twice: the second call finds `conn` null; errors from `unbindService` are
        // ignored.
        synchronized (lock) {
            ib = null;
            if (conn != null) {
                try {
                    context.unbindService(conn);
                } catch (Exception e) {
                }
                conn = null;
            }
        }
    }

    @Override
    public boolean isClosed() {
        // True before a connection arrives, after `close`, and after the service disconnects.
        return ib == null;
    }

    @Override
    public Cmd sendCmd(Cmd cmd) throws IOException {
        return sendCmd(defCode, cmd);
    }

    @Override
    public Cmd sendCmd(int transCode, Cmd cmd) throws IOException {
        if (ib == null) {
            System.out.println("ib == null");
            throw new IOException("服务连接断开了.");
        }
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInt(FLAG);
            _data.writeInt(sessionID);
            _data.writeInt(taskID);
            //cmd
            byte[] bytes = cmd.toByteArray();
            // The explicit length lets the reply side size its buffer before `readByteArray`.
            _data.writeInt(bytes.length);
            _data.writeByteArray(bytes);
            try {
                ib.transact(transCode, _data, _reply, 0);
            } catch (Exception e) {
                // Any failure from `transact`, including a dead remote, is reported as
                // `IOException`.
                throw new IOException("服务通信失败:" + e.getLocalizedMessage());
            }
            int flag = _reply.readInt();
            if (FLAG != flag) {
                throw new IOException("服务通信失败:Respose Flag Error:" + Integer.toHexString(FLAG) +
                        "!=" + Integer.toHexString(flag));
            }
            _reply.readInt();//sessionID
            _reply.readInt();//taskID
            int rlen = _reply.readInt();
            // Rejects lengths outside 1..200000 before allocating; for example 0 or 250000 fails
            // here.
            if (rlen <= 0 || rlen > 200000) {
                throw new IOException("服务通信异常,数据长度异常:" + rlen);
            }
            byte[] rdata = new byte[rlen];
            _reply.readByteArray(rdata);
            return new Cmd(rdata);
        } finally {
            _data.recycle();
            _reply.recycle();
        }
    }

    /**
     * Written into every request frame; both are 0 until set.
     */
    protected int taskID;
    protected int sessionID;

    @Override
    public synchronized void setTaskID(int taskID) {
        System.out.println("setTaskID:" + taskID);
        this.taskID = taskID;
    }

    @Override
    public synchronized void setSessionID(int sessionID) {
        System.out.println("setSessionID:" + sessionID);
        this.sessionID = sessionID;
    }

    @Override
    public Cmd initBinder(int sessionID, Binder cb) throws IOException {
        this.sessionID = sessionID;
        if (ib == null) {
            if (ib == null) {
                throw new IOException("服务连接断开了.");
            }
        }
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInt(FLAG);
            _data.writeInt(sessionID);
            _data.writeInt(taskID);
            _data.writeStrongBinder(cb);
            try {
                ib.transact(10001, _data, _reply, 0);
            } catch (Exception e) {
                throw new IOException("服务通信失败");
            }
            int flag = _reply.readInt();
            if (FLAG != flag) {
                throw new IOException("服务通信失败");
            }
            int sid = _reply.readInt();//sessionID
            _reply.readInt();//taskID
            if (sid != sessionID) {
                throw new IOException("Session错误");
            }
            return null;
        } finally {
            _data.recycle();
            _reply.recycle();
        }
    }



    public BinderCommClient2 toVer2(){
        // The new client has its own null `conn` and `ib`, so it must be opened before use.
        return new BinderCommClient2(logTagName,context,pkgName,className,defCode);
    }
}
