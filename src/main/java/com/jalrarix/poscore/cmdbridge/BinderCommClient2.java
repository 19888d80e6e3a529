/*
 * Variant of `BinderCommClient` that keeps the inherited bind, wait and close logic but uses a
 * different frame. Requests and replies carry the marker 0x12345679, and the payload is written
 * with `Cmd.toParcel` and read back with `Cmd(Parcel)` instead of as a length-prefixed byte array.
 * `initBinder` wraps the callback binder in a `Cmd` and turns an error reply into `IOException`.
 */
package com.jalrarix.poscore.cmdbridge;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;

import com.jalrarix.poscore.Cmd;

import java.io.IOException;

public class BinderCommClient2 extends BinderCommClient {
    public BinderCommClient2(String logTagName, Context context, String pkgName, String className, int defCode) {
        super(logTagName, context, pkgName, className, defCode);
    }

    /**
     * Falls back to transaction code 100 and the same default service component as the base class.
     */
    public BinderCommClient2(String logTagName, Context context) {
        this(logTagName, context, 100);
    }

    public BinderCommClient2(String logTagName, Context context, int defCode) {
        this(logTagName, context, "com.jalrarix.cashiercoreapp", ".services.CoreAppService", defCode);
    }


    @Override
    public Cmd sendCmd(int transCode, Cmd cmd) throws IOException {
        if (ib == null) {
            if (ib == null) {
                throw new IOException("服务连接断开了.");
            }
        }


        System.out.println("sendCmd====" + transCode);
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // This marker differs from the base class's `FLAG`, so the reply check only passes
            // when the service answers with this frame format.
            _data.writeInt(0x12345679);
            _data.writeInt(sessionID);
            _data.writeInt(taskID);
            System.out.println("sendCmd:sid="+sessionID+" taskID="+taskID);
            cmd.toParcel(_data);
            try {
                ib.transact(transCode, _data, _reply, 0);
            } catch (Exception e) {
                throw new IOException("服务通信失败");
            }

            int flag = _reply.readInt();
            if (0x12345679 != flag) {
                throw new IOException("服务通信失败:Flag err:" + Integer.toHexString(flag));
            }

            _reply.readInt();//sessionID
            _reply.readInt();//taskID

            System.out.println("sendCmd====end " + transCode);
            return new Cmd(_reply);
        } finally {
            _data.recycle();
            _reply.recycle();
        }
    }

    @Override
    public Cmd sendCmd(Cmd cmd) throws IOException {
        return sendCmd(defCode, cmd);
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
            _data.writeInt(0x12345679);
            _data.writeInt(sessionID);
            _data.writeInt(taskID);
            new Cmd(1, cb).toParcel(_data);

            try {
                ib.transact(10001, _data, _reply, 0);
            } catch (Exception e) {
                throw new IOException("服务通信失败");
            }

            int flag = _reply.readInt();
            if (0x12345679 != flag) {
                throw new IOException("服务通信失败");
            }

            int sid = _reply.readInt();//sessionID
            _reply.readInt();//taskID

            if (sid != sessionID) {
                throw new IOException("Session错误");
            }

            Cmd result = new Cmd(_reply);
            // A negative `cmdType` marks an error: an `IOException` is rethrown as is, another
            // exception's message is wrapped, and a null exception gives a generic message.
            if (result.cmdType < 0) {
                Exception e = result.getException();
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                throw new IOException(e == null ? "服务通信失败" : e.getMessage());
            }
        } finally {
            _data.recycle();
            _reply.recycle();
        }
        return null;
    }
}
