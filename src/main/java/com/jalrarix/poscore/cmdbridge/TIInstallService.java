/*
 * Binder interface to a remote installer service that installs, uninstalls, downloads, or only
 * downloads packages and accepts a result callback. `Stub` runs on the service side: it checks the
 * interface token, decodes the arguments and calls the matching method. `Proxy` runs on the client
 * side and encodes each call the same way. Each call is a synchronous transaction answered by an
 * exception header. Methods returning boolean also get an int that is 1 or 0. The transaction
 * codes and the argument layouts must match those of the remote service exactly.
 */
package com.jalrarix.poscore.cmdbridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface TIInstallService extends IInterface{

    public boolean installPackage(String pkgName) throws RemoteException;
    public boolean uninstallPackage(String pkgName) throws RemoteException;
    public boolean downloadPackage(List<String> pkgNames) throws RemoteException;
    public void setInstallCallback(TIInstallCallback cb) throws RemoteException;
    public boolean onlydownloadPackage(List<String> pkgNames) throws RemoteException;

    public static abstract class Stub extends Binder implements TIInstallService{

        /**
         * Must equal the descriptor used by the remote service, or `enforceInterface` rejects the
         * call.
         */
        private static final String DESCRIPTOR = "cn.weipass.service.installer.IInstallService";
        /**
         * Codes run from `FIRST_CALL_TRANSACTION` (1) to 5; renumbering them breaks compatibility
         * with the remote peer.
         */
        static final int TRANSACTION_installPackage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_uninstallPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_downloadPackage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setInstallCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onlydownloadPackage = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the service is in the same process, a `Proxy` for a remote
         * binder, and null for a null binder.
         */
        public static TIInstallService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TIInstallService) {
                return (TIInstallService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every handled case checks the interface token before reading its arguments; unknown
            // codes go to `Binder`'s default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_installPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = installPackage(data.readString());
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, after the no-exception header; `Proxy` reads
                    // any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_uninstallPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = uninstallPackage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_downloadPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list written by `writeStringList`; a list sent as null arrives as
                    // null.
                    boolean result = downloadPackage(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onlydownloadPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = onlydownloadPackage(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setInstallCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder becomes a local `TIInstallCallback` or a `Proxy` for it;
                    // a null binder registers a null callback.
                    setInstallCallback(TIInstallCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side marshalling for each interface method over the remote binder.
         */
        private static class Proxy implements TIInstallService {


            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean installPackage(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_installPackage, data, reply, 0);
                    // The exception header must be read before the result int, because `Stub`
                    // writes `writeNoException` first; a remote exception is rethrown here.
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean uninstallPackage(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_uninstallPackage, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean downloadPackage(List<String> pkgNames) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The whole list is sent in one transaction; a null list is written as null.
                    data.writeStringList(pkgNames);
                    mRemote.transact(TRANSACTION_downloadPackage, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setInstallCallback(TIInstallCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which `Stub` passes on as a null
                    // callback.
                    data.writeStrongBinder((cb != null ? cb.asBinder() : null));
                    mRemote.transact(TRANSACTION_setInstallCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onlydownloadPackage(List<String> pkgNames) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(pkgNames);
                    mRemote.transact(TRANSACTION_onlydownloadPackage, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
