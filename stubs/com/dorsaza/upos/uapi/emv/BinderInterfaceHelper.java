// Stand-in for the POS device SDK type com.dorsaza.upos.uapi.emv.BinderInterfaceHelper (not served):
// a listener binder handed to the EMV kernel service.
package com.dorsaza.upos.uapi.emv;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A caller's listener as the EMV service holds it: a wrapper of the binder it came as.
 */
public interface BinderInterfaceHelper extends IInterface {

    /** Wraps a received binder; null stays null. */
    static BinderInterfaceHelper asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        return new BinderInterfaceHelper() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
