// Stand-in for the loading of the POS machine's device-driver library libAclasArmPos (a native
// library that only the machine has).
package norlavio;

import android.util.Log;

/**
 * Loads the driver library for the classes that declare its native calls (NorlaVioLibrary,
 * OpScale, AclasReceiptPrinter, GalroTec.USBPort). Where the machine's library is missing, as on
 * this host, the classes still load and their Java parts run; a call into the absent driver
 * throws UnsatisfiedLinkError, as a device without that driver answers.
 */
public final class AclasArmPos {
    private static Boolean loaded;

    private AclasArmPos() {
    }

    /** Loads the library once; true when the machine's driver is there. */
    public static synchronized boolean load() {
        if (loaded == null) {
            try {
                System.loadLibrary("AclasArmPos");
                loaded = Boolean.TRUE;
            } catch (UnsatisfiedLinkError e) {
                Log.w("AclasArmPos", "device driver library not present: " + e.getMessage());
                loaded = Boolean.FALSE;
            }
        }
        return loaded;
    }
}
