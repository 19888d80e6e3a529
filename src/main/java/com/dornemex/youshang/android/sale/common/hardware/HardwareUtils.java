package com.dornemex.youshang.android.sale.common.hardware;

import com.dornemex.youshang.android.sale.common.session.SaleSession;

import java.io.File;

/**
 * Checks on the hardware the POS runs on.
 */
public class HardwareUtils {

    /**
     * A scale can be used when the serial port set for it (COM1, COM2, USB) exists on this
     * device and can be read and written.
     */
    public static boolean isScaleSupported() {
        File port = new File(SaleSession.getInstance().getPortType());
        return port.exists() && port.canRead() && port.canWrite();
    }
}
