// Stand-in for a label printer (device, no library class). It keeps every byte it is sent, so a
// run can read what was printed, and answers the identity queries the label SDK sends. It is
// reached as a network printer (listen on a loopback port: WifiConnect) or through receive/read
// from another transport (a USB bus of the host).
package standin.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A label printer named {@code name} holding the fonts {@code fonts}. Printed bytes accumulate in
 * {@link #printed()}. Queries answered: "~~WN00@ini,r,PrinterName~" with the name and CR LF, and
 * the file listing "^HW*:*.*" with one line per font (a dash, the file name, its size) ended by
 * ETX (0x03). Answers wait in {@link #read(byte[])} until taken.
 */
public final class LabelPrinter {
    private final String name;
    private final String[] fonts;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private ServerSocket server;

    public LabelPrinter(String name, String... fonts) {
        this.name = name;
        this.fonts = fonts;
    }

    /** Everything the printer has been sent, in order. */
    public synchronized byte[] printed() {
        return printed.toByteArray();
    }

    /** The printed bytes as text in the given charset (the app sends GB18030). */
    public String printedText(String charset) {
        return new String(printed(), java.nio.charset.Charset.forName(charset));
    }

    private static final String NAME_QUERY = "~~WN00@ini,r,PrinterName~";
    private static final String FONT_QUERY = "^HW*:*.*";
    private final StringBuilder scan = new StringBuilder();

    /** Takes bytes sent to the printer and queues the answers to any queries among them. */
    public synchronized void receive(byte[] data, int off, int len) {
        printed.write(data, off, len);
        scan.append(new String(data, off, len, StandardCharsets.ISO_8859_1));
        while (true) {
            int p = scan.indexOf(NAME_QUERY);
            int h = scan.indexOf(FONT_QUERY);
            if (p < 0 && h < 0) {
                break;
            }
            if (p >= 0 && (h < 0 || p < h)) {
                answer(name + "\r\n");
                scan.delete(0, p + NAME_QUERY.length());
            } else {
                StringBuilder list = new StringBuilder("\u0002\r\n");
                for (String font : fonts) {
                    list.append('-').append(font).append(' ').append(1024 * 1024).append("\r\n");
                }
                answer(list.append('\u0003').toString());
                scan.delete(0, h + FONT_QUERY.length());
            }
        }
        if (scan.length() > 64) {
            scan.delete(0, scan.length() - 64);
        }
    }

    private void answer(String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        answers.write(b, 0, b.length);
        notifyAll();
    }

    /** Hands out queued answer bytes (waiting up to 100 ms for some); 0 when there are none. */
    public synchronized int read(byte[] buf) {
        if (answers.size() == 0) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return take(buf);
    }

    private synchronized int take(byte[] buf) {
        byte[] all = answers.toByteArray();
        int n = Math.min(all.length, buf.length);
        System.arraycopy(all, 0, buf, 0, n);
        answers.reset();
        answers.write(all, n, all.length - n);
        return n;
    }

    /**
     * Serves the printer on a loopback TCP port (0 picks a free one), one connection at a time,
     * as a network label printer does on its raw port. Returns the port.
     */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread("label printer " + name) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        serve(s.getInputStream(), s.getOutputStream());
                    } catch (IOException e) {
                        // connection ended or server closed
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        byte[] reply = new byte[4096];
        int n;
        while ((n = in.read(buf)) >= 0) {
            receive(buf, 0, n);
            int r;
            while ((r = take(reply)) > 0) {
                out.write(reply, 0, r);
            }
            out.flush();
        }
    }

    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
    }
}
