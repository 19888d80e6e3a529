// Stand-in for the POS-machine SDK class GalroTec.GalroTec_2 (not served): the communication port
// a scale or printer driver is opened on.
package GalroTec;

/**
 * A device's communication port: SerialPort (type 0) or USBPort (type 1). OpScale and
 * AclasReceiptPrinter open their driver on one.
 */
public abstract class GalroTec_2 {
    /** 0 for a serial port, 1 for a USB port. */
    public abstract int type();
}
