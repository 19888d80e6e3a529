/*
 * Receives Binder calls for EmvHandler in the serving process and turns each one into a call on
 * the abstract EmvHandler methods that a subclass implements. asInterface gives a client the local
 * object when the binder lives in its own process, and otherwise an EmvHandlerProxy that carries
 * calls across processes. For each numbered transaction, onTransact checks the interface token,
 * reads the arguments from the incoming Parcel in a fixed order, calls the matching method, then
 * writes an empty exception header and any result. The caller and this class must agree on the
 * argument order for each code, because a Parcel is read strictly in sequence.
 */
package com.dorsaza.upos.uapi.emv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class EmvHandlerStub extends Binder implements EmvHandler {
    /**
     * Interface token that callers write first and that attachInterface registers; it is also the
     * answer to descriptor queries.
     */
    private static final String DESCRIPTOR = "com.dorsaza.upos.uapi.emv.EmvHandler";
    /**
     * Transaction codes 1 through 18; onTransact switches on the same numbers written as literals,
     * so renumbering a constant here does not change dispatch.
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
        // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
        // returns it directly.
        attachInterface(this, DESCRIPTOR);
    }

    public static EmvHandler asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Non-null only when the binder is a local object attached with this descriptor, and then
        // calls skip Parcel marshalling entirely.
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && (iInterface instanceof EmvHandler)) {
            return (EmvHandler) iInterface;
        }
        // A remote binder gets wrapped here; a null binder has already returned null above.
        return new EmvHandlerProxy(binder);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        EmvAidPara emvAidPara;
        EmvCapk emvCapk;
        Bundle bundle;
        switch (code) {
            case 1:
                // enforceInterface throws if the caller's token does not match DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // A nullable Parcelable arrives as an int flag: nonzero means a Bundle follows,
                // and zero means the caller sent null.
                if (data.readInt() != 0) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                // The Bundle is read before the strong binder, matching the order in which the
                // caller wrote them.
                int initialize = initialize(bundle, BinderInterfaceHelper.asInterface(data.readStrongBinder()));
                // The exception header must come before the result because the caller reads it
                // first.
                reply.writeNoException();
                reply.writeInt(initialize);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                int initialize2 = initialize(data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(initialize2);
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                // createTypedArrayList reads a count first and yields null when that count is
                // negative, so the implementation may receive a null list.
                int loadAidParams = loadAidParams(data.createTypedArrayList(EmvAidPara.CREATOR));
                reply.writeNoException();
                reply.writeInt(loadAidParams);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                int loadCapkParams = loadCapkParams(data.createTypedArrayList(EmvCapk.CREATOR));
                reply.writeNoException();
                reply.writeInt(loadCapkParams);
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                List<EmvAidPara> aidParams = getAidParams();
                reply.writeNoException();
                reply.writeTypedList(aidParams);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                List<EmvCapk> capkParams = getCapkParams();
                reply.writeNoException();
                reply.writeTypedList(capkParams);
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                // The arguments are a byte array, then an int; createByteArray also yields null
                // for a negative length.
                byte[] calculateCryptogram = calculateCryptogram(data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeByteArray(calculateCryptogram);
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                int verifyCertificate = verifyCertificate(data.createByteArray(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(verifyCertificate);
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                // Here the int comes before the listener binder, while case 11 reads the binder
                // first and the int second.
                int registerListener = registerListener(data.readInt(), BinderInterfaceHelper.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(registerListener);
                return true;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                int status = getStatus();
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                int unregisterListener = unregisterListener(BinderInterfaceHelper.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                reply.writeInt(unregisterListener);
                return true;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                // Void methods reply with only the exception header.
                setMode(data.readInt());
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                // Booleans travel as ints, and any nonzero value reads as true.
                setDebugEnabled(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                setTraceEnabled(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                // The item int is read before the Bundle's null flag.
                int item = data.readInt();
                if (data.readInt() != 0) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                configure(item, bundle);
                reply.writeNoException();
                return true;
            case 16:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    emvAidPara = (EmvAidPara) EmvAidPara.CREATOR.createFromParcel(data);
                } else {
                    emvAidPara = null;
                }
                addAidParam(emvAidPara);
                reply.writeNoException();
                return true;
            case 17:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    emvCapk = (EmvCapk) EmvCapk.CREATOR.createFromParcel(data);
                } else {
                    emvCapk = null;
                }
                addCapkParam(emvCapk);
                reply.writeNoException();
                return true;
            case 18:
                data.enforceInterface(DESCRIPTOR);
                setPreferredLanguage(data.readString());
                reply.writeNoException();
                return true;
            // Equals IBinder.INTERFACE_TRANSACTION, the framework's descriptor query; it is
            // answered with DESCRIPTOR and no token check.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes not listed here go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
