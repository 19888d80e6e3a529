/*
 * Stands in for the cloud service and the other hosts the app names (login portal, business API
 * /api/loginApi.do, retail open API /openapi/rest, payment gateways, app update, analytics),
 * which cannot be reached here. Plain Java, on loopback.
 */
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One small server for every host the app names. It listens on 127.0.0.1 as an HTTP proxy: plain
 * http requests arrive in absolute form, https ones as a CONNECT tunnel that it ends itself with a
 * certificate for those host names (made with keytool at start). start() points the JVM at it
 * through the proxy and trust-store system properties, so the app keeps its URLs.
 */
public final class CloudStandIn {

    /** The host names the app writes; the certificate names all of them. */
    static final String[] HOSTS = {"portal.vendor.example", "service.example", "api.example", "api.store.example",
            "retail.shop.example", "retail.example", "checkout.example", "pay.vendor.example", "payments.example",
            "vsp.allinpay.com", "api.analytics.example", "patch.analytics.example", "pics.example", "images.example",
            "localhost"};

    static final String STORE_PASSWORD = "standin";

    private static ServerSocket serverSocket;
    private static ExecutorService pool;
    private static SSLContext sslContext;
    private static CloudState state;
    private static File trustStore;
    private static final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private CloudStandIn() {
    }

    /**
     * Starts the server (once) on 127.0.0.1, port -Dstandin.port or a free one, loads the seed
     * data and sets http(s).proxyHost/Port and javax.net.ssl.trustStore* for this JVM. Call it
     * before the JVM's first TLS connection: the trust settings are read then.
     *
     * @return the port
     */
    public static synchronized int start() throws IOException {
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        }
        File dir = new File(System.getProperty("standin.dir", System.getProperty("java.io.tmpdir") + File.separator + "cloud-standin"));
        dir.mkdirs();
        sslContext = serverContext(dir);
        state = CloudState.load(seedStream());
        serverSocket = new ServerSocket(Integer.getInteger("standin.port", 0), 50, InetAddress.getLoopbackAddress());
        for (Map.Entry<String, String> e : jvmSettings(serverSocket.getLocalPort()).entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket listening = serverSocket;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    open.add(socket);
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return serverSocket.getLocalPort();
    }

    /** Stops the server; the seed data is read again at the next start. */
    public static synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        open.clear();
        pool.shutdownNow();
        serverSocket = null;
        state = null;
    }

    /** The state the server answers from (for tests: look at what the app sent, or change it). */
    public static synchronized CloudState state() {
        return state;
    }

    /** The system properties a JVM needs to reach the server on this port. */
    public static Map<String, String> jvmSettings(int port) {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("http.proxyHost", "127.0.0.1");
        settings.put("http.proxyPort", String.valueOf(port));
        settings.put("https.proxyHost", "127.0.0.1");
        settings.put("https.proxyPort", String.valueOf(port));
        settings.put("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        settings.put("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        settings.put("javax.net.ssl.trustStoreType", "JKS");
        return settings;
    }

    /** Runs the server until killed and prints the settings another JVM must pass. */
    public static void main(String[] args) throws Exception {
        int port = start();
        System.out.println("cloud stand-in listening on 127.0.0.1:" + port);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : jvmSettings(port).entrySet()) {
            sb.append(" -D").append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println("JVM settings:" + sb);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ plumbing

    private static InputStream seedStream() throws IOException {
        String path = System.getProperty("standin.seed");
        if (path != null) {
            return new FileInputStream(path);
        }
        InputStream in = CloudStandIn.class.getResourceAsStream("/standin/cloud/seed.json");
        if (in != null) {
            return in;
        }
        return new FileInputStream(new File(System.getProperty("user.dir"), "stubs/standin/cloud/seed.json"));
    }

    /**
     * A key store (made once with keytool) whose certificate names every host, and its trust store. The pair is
     * made in a folder of this start's own and renamed in whole to dir/pair, so no start sees one half written;
     * a start that loses that rename to another made at the same time keeps its own.
     */
    private static SSLContext serverContext(File dir) throws IOException {
        File pair = new File(dir, "pair");
        File own = pair.isDirectory() ? pair : java.nio.file.Files.createTempDirectory(dir.toPath(), "pair").toFile();
        File keyStore = new File(own, "standin-key.p12");
        trustStore = new File(own, "standin-trust.jks");
        File cert = new File(own, "standin.pem");
        if (own != pair) {
            StringBuilder san = new StringBuilder("SAN=");
            for (String host : HOSTS) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
            }
            san.append(",ip:127.0.0.1");
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=cloud stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-storetype", "JKS",
                    "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
            if (own.renameTo(pair)) {
                keyStore = new File(pair, keyStore.getName());
                trustStore = new File(pair, trustStore.getName());
            }
        }
        // The trust settings are set before the first TLS context of the JVM is made: a provider
        // (Conscrypt, first under Robolectric) fixes its default trust at its first use.
        for (Map.Entry<String, String> e : jvmSettings(0).entrySet()) {
            if (e.getKey().startsWith("javax.net.ssl.")) {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("stand-in key store: " + e, e);
        }
    }

    private static void keytool(String... args) throws IOException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One client connection: plain requests, or a CONNECT tunnel ended here with TLS. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            if (line.startsWith("CONNECT ")) {
                String authority = line.split(" ")[1];
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    // skip the proxy headers
                }
                OutputStream out = s.getOutputStream();
                String host = authority.contains(":") ? authority.substring(0, authority.indexOf(':')) : authority;
                if (!java.util.Arrays.asList(HOSTS).contains(host.toLowerCase(Locale.ROOT))) {
                    // not a host the app names: no tunnel
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                try (SSLSocket t = tls) {
                    InputStream tin = t.getInputStream();
                    String first = readLine(tin);
                    while (first != null && handle(first, tin, t.getOutputStream(), "https", host)) {
                        first = readLine(tin);
                    }
                }
                return;
            }
            while (line != null && handle(line, in, s.getOutputStream(), "http", null)) {
                line = readLine(in);
            }
        } catch (IOException e) {
            // client went away
        } finally {
            open.remove(socket);
        }
    }

    /** Reads one request after its request line, answers it; false when the connection ends. */
    private static boolean handle(String requestLine, InputStream in, OutputStream out, String scheme, String tunnelHost)
            throws IOException {
        if (requestLine.isEmpty()) {
            return true;
        }
        String[] parts = requestLine.split(" ");
        Request req = new Request();
        req.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        String host = tunnelHost != null ? tunnelHost : headers.get("host");
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int start = target.indexOf("://") + 3;
            int slash = target.indexOf('/', start);
            host = slash < 0 ? target.substring(start) : target.substring(start, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        req.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        req.scheme = scheme;
        int q = target.indexOf('?');
        req.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            parseForm(target.substring(q + 1), req.params);
            req.takeParaData();
        }
        req.contentType = headers.getOrDefault("content-type", "");
        req.body = readBody(in, headers);
        if (req.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            req.takeParaData();
        } else if (req.contentType.startsWith("multipart/form-data")) {
            parseMultipart(req);
        }
        Response resp;
        try {
            resp = Router.route(state(), req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Response.text(500, "stand-in error: " + e);
        }
        byte[] body = resp.body;
        String head = "HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + resp.contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
        return !"close".equalsIgnoreCase(headers.get("connection"));
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                bytes.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
            return bytes.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(key, value);
            }
        }
    }

    /** Keeps the text fields of a multipart form; files are only counted. */
    private static void parseMultipart(Request req) {
        String ct = req.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "");
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=")) {
                req.files++;
            } else {
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** One request as the handlers see it: host, path, and query, form and multipart fields merged. */
    static final class Request {
        String method;
        String scheme;
        String host;
        String path;
        String contentType;
        byte[] body;
        int files;
        final Map<String, String> params = new LinkedHashMap<>();
        /** Every paraData field (URL and form may both carry one), in arrival order. */
        final java.util.List<String> paraData = new java.util.ArrayList<>();

        void takeParaData() {
            String p = params.remove("paraData");
            if (p != null) {
                paraData.add(p);
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    static final class Response {
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] body;

        static Response json(String json) {
            Response r = new Response();
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Response text(int status, String text) {
            Response r = new Response();
            r.status = status;
            r.contentType = "text/plain;charset=UTF-8";
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Response html(String html) {
            Response r = text(200, html);
            r.contentType = "text/html;charset=UTF-8";
            return r;
        }
    }
}
