// Stand-in for the side scan head of a POS device that reports codes by broadcast (device, no
// library class): what the app's ExtendScanner receiver listens to.
package standin.devices;

import android.content.Context;
import android.content.Intent;

/**
 * A scan head that has read a code announces it with the broadcast "action.barcode.reader.value"
 * and the code in the extra "borcode_value" (the names ExtendScanner reads).
 */
public final class SideScanHead {

    private SideScanHead() {
    }

    /** The head reads code: the app receives it as the scan head's broadcast. */
    public static void present(Context context, String code) {
        context.sendBroadcast(new Intent("action.barcode.reader.value").putExtra("borcode_value", code));
    }
}
