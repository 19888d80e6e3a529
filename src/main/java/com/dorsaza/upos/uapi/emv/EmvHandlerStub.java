package com.dorsaza.upos.uapi.emv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder-side dispatcher for EmvHandler. Subclasses implement the methods, and onTransact unpacks
 * each call and writes the reply. The descriptor, each call's code and each call's argument order
 * must match EmvHandlerProxy exactly.
 */
public abstract class EmvHandlerStub extends Binder implements EmvHandler {
    private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.emv.EmvHandler";
    /**
     * Transaction codes. The cases in onTransact use the same numbers as literals, so renumbering
     * only one side sends calls to the wrong method.
     */
    static final int TRANSACTION_1 = 1;
    static final int TRANSACTION_10 = 10;
    static final int TRANSACTION_11 = 11;
    static final int TRANSACTION_12 = 12;
    static final int TRANSACTION_13 = 13;
    static final int TRANSACTION_14 = 14;
    static final int TRANSACTION_15 = 15;
    static final int TRANSACTION_16 = 16;
    static final int TRANSACTION_17 = 17;
    static final int TRANSACTION_18 = 18;
    static final int TRANSACTION_2 = 2;
    static final int TRANSACTION_3 = 3;
    static final int TRANSACTION_4 = 4;
    static final int TRANSACTION_5 = 5;
    static final int TRANSACTION_6 = 6;
    static final int TRANSACTION_7 = 7;
    static final int TRANSACTION_8 = 8;
    static final int TRANSACTION_9 = 9;

    public EmvHandlerStub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for callers
        // in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. Returns the object itself when it lives in this process, so
     * no parceling happens. Otherwise returns a proxy that marshals calls across processes.
     */
    public static EmvHandler asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && (iInterface instanceof EmvHandler)) {
            return (EmvHandler) iInterface;
        }
        return new EmvHandlerProxy(binder);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        EmvAidPara emvAidPara;
        EmvCapk emvCapk;
        Bundle bundle;
        // Every case checks the interface token first, then reads arguments in the exact order the
        // proxy wrote them. Replies start with writeNoException so the proxy's exception check
        // sees success before the result.
        switch (i) {
            case 1:
                parcel.enforceInterface(DESCRIPTOR);
                // A nullable parcelable is preceded by an int flag: 0 means null, and any other
                // value means the object follows.
                if (parcel.readInt() != 0) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                } else {
                    bundle = null;
                }
                int initialize = initialize(bundle, BinderInterfaceHelper.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                parcel2.writeInt(initialize);
                return true;
            case 2:
                parcel.enforceInterface(DESCRIPTOR);
                int initialize2 = initialize(parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                parcel2.writeInt(initialize2);
                return true;
            case 3:
                parcel.enforceInterface(DESCRIPTOR);
                // createTypedArrayList returns null when the sender wrote a negative length, so a
                // null list can reach loadAidParams and loadCapkParams.
                int loadAidParams = loadAidParams(parcel.createTypedArrayList(EmvAidPara.CREATOR));
                parcel2.writeNoException();
                parcel2.writeInt(loadAidParams);
                return true;
            case 4:
                parcel.enforceInterface(DESCRIPTOR);
                int loadCapkParams = loadCapkParams(parcel.createTypedArrayList(EmvCapk.CREATOR));
                parcel2.writeNoException();
                parcel2.writeInt(loadCapkParams);
                return true;
            case 5:
                parcel.enforceInterface(DESCRIPTOR);
                List<EmvAidPara> aidParams = getAidParams();
                parcel2.writeNoException();
                // writeTypedList(null) writes a length of -1, which the proxy reads back as null.
                parcel2.writeTypedList(aidParams);
                return true;
            case 6:
                parcel.enforceInterface(DESCRIPTOR);
                List<EmvCapk> capkParams = getCapkParams();
                parcel2.writeNoException();
                parcel2.writeTypedList(capkParams);
                return true;
            case 7:
                parcel.enforceInterface(DESCRIPTOR);
                byte[] calculateCryptogram = calculateCryptogram(parcel.createByteArray(), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeByteArray(calculateCryptogram);
                return true;
            case 8:
                parcel.enforceInterface(DESCRIPTOR);
                int verifyCertificate = verifyCertificate(parcel.createByteArray(), parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeInt(verifyCertificate);
                return true;
            case 9:
                parcel.enforceInterface(DESCRIPTOR);
                // Here the int comes before the binder, while unregisterListener reads the binder
                // first. The proxy fixes each order.
                int registerListener = registerListener(parcel.readInt(), BinderInterfaceHelper.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                parcel2.writeInt(registerListener);
                return true;
            case 10:
                parcel.enforceInterface(DESCRIPTOR);
                int status = getStatus();
                parcel2.writeNoException();
                parcel2.writeInt(status);
                return true;
            case 11:
                parcel.enforceInterface(DESCRIPTOR);
                int unregisterListener = unregisterListener(BinderInterfaceHelper.asInterface(parcel.readStrongBinder()), parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(unregisterListener);
                return true;
            case 12:
                parcel.enforceInterface(DESCRIPTOR);
                setMode(parcel.readInt());
                parcel2.writeNoException();
                return true;
            case 13:
                parcel.enforceInterface(DESCRIPTOR);
                // Booleans travel as ints, and any non-zero value means true.
                setDebugEnabled(parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            case 14:
                parcel.enforceInterface(DESCRIPTOR);
                setTraceEnabled(parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            case 15:
                parcel.enforceInterface(DESCRIPTOR);
                // The int comes before the bundle's null flag, so swapping these reads would take
                // the flag for the value.
                int readInt = parcel.readInt();
                if (parcel.readInt() != 0) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
                } else {
                    bundle = null;
                }
                configure(readInt, bundle);
                parcel2.writeNoException();
                return true;
            case 16:
                parcel.enforceInterface(DESCRIPTOR);
                if (parcel.readInt() != 0) {
                    emvAidPara = (EmvAidPara) EmvAidPara.CREATOR.createFromParcel(parcel);
                } else {
                    emvAidPara = null;
                }
                addAidParam(emvAidPara);
                parcel2.writeNoException();
                return true;
            case 17:
                parcel.enforceInterface(DESCRIPTOR);
                if (parcel.readInt() != 0) {
                    emvCapk = (EmvCapk) EmvCapk.CREATOR.createFromParcel(parcel);
                } else {
                    emvCapk = null;
                }
                addCapkParam(emvCapk);
                parcel2.writeNoException();
                return true;
            case 18:
                parcel.enforceInterface(DESCRIPTOR);
                setPreferredLanguage(parcel.readString());
                parcel2.writeNoException();
                return true;
            // IBinder.INTERFACE_TRANSACTION answers with the descriptor and skips the token check,
            // because the caller is asking which interface this is.
            case 1598968902:
                parcel2.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes fall through to Binder's own handling.
                return super.onTransact(i, parcel, parcel2, i2);
        }
    }
}
