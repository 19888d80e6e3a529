package host.devices;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.devices.LabelPrinter;

/**
 * The host's USB bus: bulk transfers on an opened device connection go to the printer plugged in
 * (Devices.plugLabelPrinter), OUT transfers as bytes it receives and IN transfers as its answers;
 * those to a receipt printer's OUT endpoint (Devices.plugReceiptPrinter) are taken whole.
 * Robolectric's own connection only pipes OUT data, so a printer's answers could not come back.
 */
@Implements(UsbDeviceConnection.class)
public class UsbBus extends ShadowUsbDeviceConnection {
	public static volatile LabelPrinter plugged;
	public static volatile UsbEndpoint receiptPrinter;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (endpoint == receiptPrinter) {
			return length;
		}
		LabelPrinter printer = plugged;
		if (printer == null) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			byte[] got = new byte[length];
			int n = printer.read(got);
			System.arraycopy(got, 0, buffer, offset, n);
			return n;
		}
		printer.receive(buffer, offset, length);
		return length;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}
}
