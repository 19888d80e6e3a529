/*
 * Binder interface through which an installer reports a result code for one package name. `Stub`
 * is the receiving side: it decodes the transaction and calls `getInstallResult`. `Proxy` is the
 * calling side: it encodes the same arguments and makes a synchronous transaction. Both sides must
 * agree on the descriptor, the transaction code, and the order string then int.
 */
package com.jalrarix.poscore.cmdbridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TIInstallCallback extends IInterface{
    public void getInstallResult(String pkgName, int result) throws RemoteException;

    public static abstract class Stub extends Binder implements TIInstallCallback{

        /**
         * Written by `writeInterfaceToken` on the caller's side and checked by `enforceInterface`
         * on the receiver's side; it must match the remote peer's string.
         */
        private static final String DESCRIPTOR = "cn.weipass.service.installer.IInstallCallback";
        static final int TRANSACTION_getInstallResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process yields the local object with no marshalling; a remote
         * binder is wrapped in a `Proxy`; null gives null.
         */
        public static TIInstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TIInstallCallback) {
                return (TIInstallCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // `INTERFACE_TRANSACTION` answers with the descriptor; unknown codes fall through to
            // `Binder`'s default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getInstallResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order `Proxy` writes them: package name, then
                    // result code.
                    getInstallResult(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements TIInstallCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getInstallResult(String pkgName, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_getInstallResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
