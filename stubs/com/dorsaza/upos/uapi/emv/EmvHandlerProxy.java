// Stand-in for the POS device SDK class com.dorsaza.upos.uapi.emv.EmvHandlerProxy (not served):
// the calling side of EmvHandlerStub.
package com.dorsaza.upos.uapi.emv;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Marshals each EmvHandler call to a remote EmvHandlerStub: interface token, then the arguments
 * in the order the stub reads them; the reply starts with the exception header.
 */
public class EmvHandlerProxy implements EmvHandler {
    private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.emv.EmvHandler";
    private final IBinder remote;

    EmvHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private interface Writer {
        void write(Parcel p);
    }

    private Parcel call(int code, Writer w) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (w != null) {
                w.write(data);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private int callInt(int code, Writer w) throws RemoteException {
        Parcel reply = call(code, w);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private void callVoid(int code, Writer w) throws RemoteException {
        call(code, w).recycle();
    }

    private static void writeBundle(Parcel p, Bundle b) {
        if (b != null) {
            p.writeInt(1);
            b.writeToParcel(p, 0);
        } else {
            p.writeInt(0);
        }
    }

    private static IBinder binderOf(BinderInterfaceHelper l) {
        return l != null ? l.asBinder() : null;
    }

    @Override
    public int initialize(final Bundle config, final BinderInterfaceHelper listener) throws RemoteException {
        return callInt(1, p -> {
            writeBundle(p, config);
            p.writeStrongBinder(binderOf(listener));
        });
    }

    @Override
    public int initialize(final Bundle config) throws RemoteException {
        return callInt(2, p -> writeBundle(p, config));
    }

    @Override
    public int loadAidParams(final List<EmvAidPara> aids) throws RemoteException {
        return callInt(3, p -> p.writeTypedList(aids));
    }

    @Override
    public int loadCapkParams(final List<EmvCapk> capks) throws RemoteException {
        return callInt(4, p -> p.writeTypedList(capks));
    }

    @Override
    public List<EmvAidPara> getAidParams() throws RemoteException {
        Parcel reply = call(5, null);
        try {
            return reply.createTypedArrayList(EmvAidPara.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public List<EmvCapk> getCapkParams() throws RemoteException {
        Parcel reply = call(6, null);
        try {
            return reply.createTypedArrayList(EmvCapk.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public byte[] calculateCryptogram(final byte[] data, final int type) throws RemoteException {
        Parcel reply = call(7, p -> {
            p.writeByteArray(data);
            p.writeInt(type);
        });
        try {
            return reply.createByteArray();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int verifyCertificate(final byte[] certificate, final byte[] issuerKey) throws RemoteException {
        return callInt(8, p -> {
            p.writeByteArray(certificate);
            p.writeByteArray(issuerKey);
        });
    }

    @Override
    public int registerListener(final int event, final BinderInterfaceHelper listener) throws RemoteException {
        return callInt(9, p -> {
            p.writeInt(event);
            p.writeStrongBinder(binderOf(listener));
        });
    }

    @Override
    public int getStatus() throws RemoteException {
        return callInt(10, null);
    }

    @Override
    public int unregisterListener(final BinderInterfaceHelper listener, final int event) throws RemoteException {
        return callInt(11, p -> {
            p.writeStrongBinder(binderOf(listener));
            p.writeInt(event);
        });
    }

    @Override
    public void setMode(final int mode) throws RemoteException {
        callVoid(12, p -> p.writeInt(mode));
    }

    @Override
    public void setDebugEnabled(final boolean enabled) throws RemoteException {
        callVoid(13, p -> p.writeInt(enabled ? 1 : 0));
    }

    @Override
    public void setTraceEnabled(final boolean enabled) throws RemoteException {
        callVoid(14, p -> p.writeInt(enabled ? 1 : 0));
    }

    @Override
    public void configure(final int item, final Bundle value) throws RemoteException {
        callVoid(15, p -> {
            p.writeInt(item);
            writeBundle(p, value);
        });
    }

    @Override
    public void addAidParam(final EmvAidPara aid) throws RemoteException {
        callVoid(16, p -> {
            if (aid != null) {
                p.writeInt(1);
                aid.writeToParcel(p, 0);
            } else {
                p.writeInt(0);
            }
        });
    }

    @Override
    public void addCapkParam(final EmvCapk capk) throws RemoteException {
        callVoid(17, p -> {
            if (capk != null) {
                p.writeInt(1);
                capk.writeToParcel(p, 0);
            } else {
                p.writeInt(0);
            }
        });
    }

    @Override
    public void setPreferredLanguage(final String language) throws RemoteException {
        callVoid(18, p -> p.writeString(language));
    }
}
