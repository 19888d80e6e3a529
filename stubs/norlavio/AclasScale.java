// Stand-in for the POS-machine SDK class norlavio.AclasScale (not served): the driver of a scale
// on a serial port.
package norlavio;

import standin.devices.WeighingScale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Opens the scale's serial port and keeps the latest reading the scale uploads. Records are
 * lines ended by CR LF; GetWeight hands out the last one. Where a stand-in scale is attached to
 * the port's path (standin.devices.WeighingScale), the port is that scale's line; otherwise the
 * path is opened as a device file.
 */
public class AclasScale {

    /** How the scale delivers readings. */
    public enum ACLAS_SCALE_PROTOCOL_TYPE {
        /** The scale sends a reading on its own, continuously. */
        scale_protocol_autoupload
    }

    protected InputStream scale_InputStream;
    protected OutputStream scale_OutputStream;
    private volatile byte[] lastRecord;
    private volatile boolean open = true;

    /**
     * @throws SecurityException when the port exists but may not be read and written
     * @throws IOException       when the port can't be opened
     */
    public AclasScale(File port, int baudrate, int databits, ACLAS_SCALE_PROTOCOL_TYPE protocol)
            throws IOException {
        WeighingScale scale = WeighingScale.at(port.getPath());
        if (scale != null) {
            Object[] line = scale.connect();
            scale_InputStream = (InputStream) line[0];
            scale_OutputStream = (OutputStream) line[1];
        } else {
            if (port.exists() && (!port.canRead() || !port.canWrite())) {
                throw new SecurityException("no access to " + port);
            }
            scale_InputStream = new FileInputStream(port);
            scale_OutputStream = new FileOutputStream(port);
        }
        Thread reader = new Thread("scale " + port.getPath()) {
            @Override
            public void run() {
                readRecords();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void readRecords() {
        StringBuilder line = new StringBuilder();
        try {
            int b;
            while (open && (b = scale_InputStream.read()) >= 0) {
                if (b == '\n') {
                    String record = line.toString().trim();
                    if (!record.isEmpty()) {
                        lastRecord = record.getBytes(StandardCharsets.US_ASCII);
                    }
                    line.setLength(0);
                } else if (b != '\r') {
                    line.append((char) b);
                }
            }
        } catch (IOException e) {
            if (open) {
                e.printStackTrace();
            }
        }
    }

    /** The last reading the scale sent (e.g. "S001.250kg"), or null before the first one. */
    public byte[] GetWeight() {
        return lastRecord;
    }

    public void close() {
        open = false;
        try {
            scale_InputStream.close();
            scale_OutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
