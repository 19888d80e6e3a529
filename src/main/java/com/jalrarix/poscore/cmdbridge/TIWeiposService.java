package com.jalrarix.poscore.cmdbridge;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface to the remote service registered under "cn.weipass.service.IWeiposService".
 * Stub receives calls and Proxy sends them, so the two must agree on transaction codes and on the
 * order of parcel fields.
 */
public interface TIWeiposService extends IInterface {

	public static abstract class Stub extends Binder implements
			TIWeiposService {
		/**
		 * These codes must match the remote service's numbering. Renumbering one breaks calls to
		 * an existing service.
		 */
		static final int TRANSACTION_getDeviceInfo = 2;
		static final int TRANSACTION_getService = 1;
		static final int TRANSACTION_getSupportServiceList = 5;

		static final int TRANSACTION_notify = 3;
		static final int TRANSACTION_speech = 4;
		private static final String DESCRIPTOR = "cn.weipass.service.IWeiposService";

		public Stub() {
			// Registers this object under DESCRIPTOR so asInterface in the same process returns it
			// directly instead of wrapping it in a Proxy.
			attachInterface(this, "cn.weipass.service.IWeiposService");
		}

		/**
		 * Returns null for a null binder. Returns the local object when it is in-process,
		 * otherwise a Proxy that marshals every call.
		 */
		public static TIWeiposService asInterface(IBinder paramIBinder) {
			if (paramIBinder == null) {
				return null;
			} else {
				IInterface iInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
				if ((iInterface != null)
						&& ((iInterface instanceof TIWeiposService)))
					return (TIWeiposService) iInterface;

				return new Proxy(paramIBinder);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int paramInt1, Parcel paramParcel1,
				Parcel paramParcel2, int paramInt2) throws RemoteException {
			boolean bool = false;
			switch (paramInt1) {
			// This is IBinder.INTERFACE_TRANSACTION. The caller asks for the descriptor, and the
			// reply carries it with no exception header.
			case 1598968902:
				String str2 = DESCRIPTOR;
				paramParcel2.writeString(str2);
				bool = true;
				break;
			case TRANSACTION_getService:
				// Rejects a parcel whose interface token is not DESCRIPTOR, so a caller of another
				// interface cannot reach these methods.
				paramParcel1.enforceInterface(DESCRIPTOR);
				String str3 = paramParcel1.readString();
				IBinder iBinder = getService(str3);
				// writeNoException must come before any result so that Proxy's readException sees
				// the success header first.
				paramParcel2.writeNoException();
				paramParcel2.writeStrongBinder(iBinder);
				bool = true;
				break;
			case TRANSACTION_getDeviceInfo:
				paramParcel1.enforceInterface(DESCRIPTOR);
				String str4 = getDeviceInfo();
				paramParcel2.writeNoException();
				paramParcel2.writeString(str4);
				bool = true;
				break;
			case TRANSACTION_notify:
				Notification localNotification;
				paramParcel1.enforceInterface(DESCRIPTOR);
				int i = paramParcel1.readInt();
				// A leading int flags whether a Notification follows: 0 means null, anything else
				// means a parcelled Notification. Proxy.notify writes the same layout.
				if (paramParcel1.readInt() != 0) {
					localNotification = Notification.CREATOR.createFromParcel(paramParcel1);
				} else {
					localNotification = null;
				}
				notify(i, localNotification);
				paramParcel2.writeNoException();
				bool = true;
				break;
			case 4:
				paramParcel1.enforceInterface(DESCRIPTOR);
				String str5 = paramParcel1.readString();
				speech(str5);
				paramParcel2.writeNoException();
				bool = true;
				break;
			case 5:
				paramParcel1.enforceInterface(DESCRIPTOR);
				List<String> localList = getSupportServiceList();
				paramParcel2.writeNoException();
				paramParcel2.writeStringList(localList);
				bool = true;
				break;
			default:
				// Unknown codes fall through to Binder's default handling, which returns false for
				// codes it does not recognise.
				bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
				break;
			}
			return bool;
		}

		private static class Proxy implements TIWeiposService {
			private IBinder mRemote;

			Proxy(IBinder paramIBinder) {
				this.mRemote = paramIBinder;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public IBinder getService(String paramString) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				// Flags 0 make the call synchronous, so the reply is complete when transact
				// returns. readException rethrows an exception sent back by the remote side. The
				// finally block recycles both parcels on success and on error.
				try {
					localParcel1.writeInterfaceToken(DESCRIPTOR);
					localParcel1.writeString(paramString);
					this.mRemote.transact(TRANSACTION_getService, localParcel1, localParcel2, 0);
					localParcel2.readException();
					IBinder localIBinder = localParcel2.readStrongBinder();
					return localIBinder;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			@Override
			public String getDeviceInfo() throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getDeviceInfo, localParcel1, localParcel2, 0);
					localParcel2.readException();
					String str = localParcel2.readString();
					return str;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			@Override
			public void notify(int paramInt, Notification paramNotification) throws RemoteException {
				Parcel localParcel = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel.writeInterfaceToken(DESCRIPTOR);
					localParcel.writeInt(paramInt);
					// Writes 1 and then the Notification, or 0 alone. Stub reads the flag before
					// deciding whether to unparcel.
					if (paramNotification != null) {
						localParcel.writeInt(1);
						paramNotification.writeToParcel(localParcel, 0);
					} else {
						localParcel.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_notify, localParcel, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel.recycle();
				}
			}

			@Override
			public void speech(String paramString) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken(DESCRIPTOR);
					localParcel1.writeString(paramString);
					this.mRemote.transact(TRANSACTION_speech, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			@Override
			public List<String> getSupportServiceList() throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				List<String> localList;
				try {
					localParcel1.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(TRANSACTION_getSupportServiceList, localParcel1, localParcel2, 0);
					localParcel2.readException();
					// The list arrives in the form that writeStringList produced on the Stub side.
					localList = localParcel2.createStringArrayList();
					return localList;
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

		}
	}

	IBinder getService(String paramString) throws RemoteException;

	String getDeviceInfo() throws RemoteException;

	void notify(int paramInt, Notification paramNotification)
			throws RemoteException;

	void speech(String paramString) throws RemoteException;

	List<String> getSupportServiceList() throws RemoteException;

}
