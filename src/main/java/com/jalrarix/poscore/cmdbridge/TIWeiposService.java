/*
 * Declares a binder interface with five remote calls and its Stub/Proxy pair for the descriptor
 * "cn.weipass.service.IWeiposService". On the service side, Stub.onTransact checks the interface
 * token, picks the implementation method by transaction code, and writes a no-exception header
 * before any result. On the client side, Proxy writes the token and arguments in the same order,
 * makes a blocking call, rethrows any remote exception, then reads the result. asInterface returns
 * the object itself for same-process callers and a Proxy otherwise. The order of writes in each
 * Proxy method must match the reads in the matching onTransact case.
 */
package com.jalrarix.poscore.cmdbridge;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface TIWeiposService extends IInterface {

	public static abstract class Stub extends Binder implements
			TIWeiposService {
		/**
		 * Transaction codes are shared by Stub and Proxy, so both sides must use the same numbers.
		 * The numbers do not follow the order in which the methods are declared.
		 */
		static final int TRANSACTION_getDeviceInfo = 2;
		static final int TRANSACTION_getService = 1;
		static final int TRANSACTION_getSupportServiceList = 5;

		static final int TRANSACTION_notify = 3;
		static final int TRANSACTION_speech = 4;
		/**
		 * Every Proxy call writes this as the interface token, and enforceInterface in onTransact
		 * checks it. A mismatch makes enforceInterface throw instead of running the method.
		 */
		private static final String DESCRIPTOR = "cn.weipass.service.IWeiposService";

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
			// asInterface can skip marshalling for callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static TIWeiposService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			} else {
				// A non-null result means the binder lives in this process and already implements
				// the interface, so it is returned as is.
				IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
				if ((iInterface != null)
						&& ((iInterface instanceof TIWeiposService)))
					return (TIWeiposService) iInterface;

				// A remote binder, or a local one of another type, is wrapped so each call goes
				// through transact.
				return new Proxy(binder);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			boolean handled = false;
			switch (code) {
			// The caller asks for the descriptor, and the reply carries it with no exception header.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				handled = true;
				break;
			case TRANSACTION_getService:
				// The token must be consumed before the arguments, because the Proxy wrote it
				// first.
				data.enforceInterface(DESCRIPTOR);
				IBinder iBinder = getService(data.readString());
				// The Proxy calls readException before reading the result, so this header has to
				// come before the result.
				reply.writeNoException();
				reply.writeStrongBinder(iBinder);
				handled = true;
				break;
			case TRANSACTION_getDeviceInfo:
				data.enforceInterface(DESCRIPTOR);
				String deviceInfo = getDeviceInfo();
				reply.writeNoException();
				reply.writeString(deviceInfo);
				handled = true;
				break;
			case TRANSACTION_notify:
				Notification notification;
				data.enforceInterface(DESCRIPTOR);
				int id = data.readInt();
				// The Proxy writes 1 and then the parcelled Notification, or 0 alone for null. A
				// null notification therefore reaches notify as null.
				if (data.readInt() != 0) {
					notification = Notification.CREATOR.createFromParcel(data);
				} else {
					notification = null;
				}
				notify(id, notification);
				reply.writeNoException();
				handled = true;
				break;
			case TRANSACTION_speech:
				data.enforceInterface(DESCRIPTOR);
				speech(data.readString());
				reply.writeNoException();
				handled = true;
				break;
			case TRANSACTION_getSupportServiceList:
				data.enforceInterface(DESCRIPTOR);
				List<String> serviceList = getSupportServiceList();
				reply.writeNoException();
				reply.writeStringList(serviceList);
				handled = true;
				break;
			default:
				// Codes not listed here go to Binder, which also answers its own built-in codes.
				handled = super.onTransact(code, data, reply, flags);
				break;
			}
			return handled;
		}

		private static class Proxy implements TIWeiposService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public IBinder getService(String name) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, even when transact
				// or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(name);
					// Flags 0 makes the call blocking, so the thread waits until the service has
					// written the reply.
					this.mRemote.transact(TRANSACTION_getService, data, reply, 0);
					// This rethrows an exception that the remote side wrote in place of the
					// no-exception header.
					reply.readException();
					return reply.readStrongBinder();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getDeviceInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getDeviceInfo, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void notify(int id, Notification notification) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					if (notification != null) {
						data.writeInt(1);
						notification.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_notify, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void speech(String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(text);
					this.mRemote.transact(TRANSACTION_speech, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<String> getSupportServiceList() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getSupportServiceList, data, reply, 0);
					reply.readException();
					// This gives null if the service wrote a null list.
					return reply.createStringArrayList();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}

	/**
	 * The returned binder may be null. TInstallManagerImp treats null as the capability being
	 * unsupported.
	 */
	IBinder getService(String name) throws RemoteException;

	String getDeviceInfo() throws RemoteException;

	void notify(int id, Notification notification)
			throws RemoteException;

	void speech(String text) throws RemoteException;

	List<String> getSupportServiceList() throws RemoteException;

}
