// Stand-in for a weighing scale on a serial line (device, no library class). A run or test puts a
// load on the pan with put(kg); the scale reports it over the serial path it is attached to, the
// path the app opens (its scale port setting).
package standin.devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A counter scale that uploads its reading every 100 ms as a 10-character record and CR LF:
 * status ('S' stable, 'U' moving), the net weight in 7 characters and the unit in 2 ("kg" with
 * three decimals, " g" whole grams), e.g. "S001.250kg". A reading counts as stable once the same
 * weight has been sent three times. It takes the app's commands: the 13-byte frames starting 0xab
 * (byte 6 the command, byte 7 its value, byte 12 the low byte of the sum of the others; command 6
 * picks the unit, 0 kg and 1 g) and the text commands "&lt;TK&gt;" (tare the present load) and
 * "&lt;ZK&gt;" (zero the scale), each ended by a tab.
 */
public final class WeighingScale {
    private static final Map<String, WeighingScale> ATTACHED = new HashMap<String, WeighingScale>();

    private BigDecimal load = BigDecimal.ZERO;
    private BigDecimal zero = BigDecimal.ZERO;
    private BigDecimal tare = BigDecimal.ZERO;
    private boolean grams;
    private String lastSent;
    private int sameCount;

    private WeighingScale() {
    }

    /** The scale on the serial line at path, attached there on first use. */
    public static synchronized WeighingScale attach(String path) {
        WeighingScale scale = ATTACHED.get(path);
        if (scale == null) {
            scale = new WeighingScale();
            ATTACHED.put(path, scale);
        }
        return scale;
    }

    /** The scale attached at path, or null when that path has none. */
    public static synchronized WeighingScale at(String path) {
        return ATTACHED.get(path);
    }

    /** Puts a load of the given kilograms on the pan (replacing what was there). */
    public synchronized void put(String kilograms) {
        load = new BigDecimal(kilograms);
    }

    /** Opens the serial line to the scale: index 0 what it sends, index 1 what it receives. */
    public Object[] connect() {
        final boolean[] closed = new boolean[1];
        InputStream fromScale = new InputStream() {
            private byte[] pending = new byte[0];
            private int pos;

            @Override
            public int read() throws IOException {
                if (pos == pending.length) {
                    if (closed[0]) {
                        return -1;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IOException("interrupted");
                    }
                    if (closed[0]) {
                        return -1;
                    }
                    pending = (nextRecord() + "\r\n").getBytes(StandardCharsets.US_ASCII);
                    pos = 0;
                }
                return pending[pos++] & 0xFF;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        OutputStream toScale = new OutputStream() {
            private final java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();

            @Override
            public void write(int b) {
                buf.write(b);
                byte[] got = buf.toByteArray();
                if ((got[0] & 0xFF) == 0xab) {
                    if (got.length == 13) {
                        frame(got);
                        buf.reset();
                    }
                } else if (got[0] == '<') {
                    if (b == '\t') {
                        text(new String(got, StandardCharsets.US_ASCII).trim());
                        buf.reset();
                    }
                } else {
                    buf.reset();
                }
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        return new Object[]{fromScale, toScale};
    }

    private synchronized void frame(byte[] f) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += f[i] & 0xFF;
        }
        if ((sum & 0xFF) == (f[12] & 0xFF) && f[6] == 0x06) {
            grams = f[7] == 0x01;
        }
    }

    private synchronized void text(String cmd) {
        if ("<TK>".equals(cmd)) {
            tare = load.subtract(zero);
        } else if ("<ZK>".equals(cmd)) {
            zero = load;
            tare = BigDecimal.ZERO;
        }
    }

    private synchronized String nextRecord() {
        BigDecimal net = load.subtract(zero).subtract(tare);
        String weight = grams
                ? String.format(java.util.Locale.ROOT, "%07d", net.movePointRight(3).setScale(0, RoundingMode.HALF_UP).intValue())
                : String.format(java.util.Locale.ROOT, "%07.3f", net.setScale(3, RoundingMode.HALF_UP));
        if (weight.equals(lastSent)) {
            sameCount++;
        } else {
            lastSent = weight;
            sameCount = 1;
        }
        return (sameCount >= 3 ? "S" : "U") + weight + (grams ? " g" : "kg");
    }
}
