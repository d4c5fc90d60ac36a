package services;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the outside HTTPS services the app calls by their own host names (Twitter's OAuth and REST API,
 * Google's static map images, Raygun's crash reports).
 * It is the HTTPS proxy the JVM is pointed at (https.proxyHost/https.proxyPort): it answers "CONNECT host:443",
 * ends TLS on the tunnel with the certificate the build makes for those hosts (javax.net.ssl.keyStore, which the
 * app trusts through javax.net.ssl.trustStore), and hands each request to the service kept for its host.
 */
public class HttpsStandIn {

    /** One outside service: answers the requests sent to its host. */
    interface Service {
        Answer handle(Request request) throws IOException;
    }

    /** A request as it came through the tunnel. */
    static final class Request {
        String method, path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            try {
                return parseForm(new String(body, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An answer: status, type and body, and any further headers. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            try {
                this.body = body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Service> services = new HashMap<String, Service>();
    private final ServerSocket server;
    private final SSLSocketFactory tls;

    private HttpsStandIn(int port) throws IOException, GeneralSecurityException {
        services.put("api.twitter.com", new TwitterService());
        services.put("maps.googleapis.com", new StaticMapService());
        services.put("api.raygun.io", new CrashReportService());
        tls = serverContext().getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "https-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port). */
    public static HttpsStandIn start(int port) {
        try {
            return new HttpsStandIn(port);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the HTTPS stand-in (port " + port + "): " + e, e);
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] args) {
        HttpsStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("HTTPS stand-in: proxy on 127.0.0.1:" + s.getPort() + " for " + s.services.keySet());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The key and certificate for the services' hosts, from the key store the build generates. */
    private static SSLContext serverContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("javax.net.ssl.keyStore", "target/standin.p12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (true) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(() -> serve(socket), "https-stand-in-connection");
            t.setDaemon(true);
            t.start();
        }
    }

    /** One tunnel: CONNECT, then TLS as the named host, then one request, answered with Connection: close. */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            String[] connect = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // the proxy request's headers say nothing the tunnel needs
            }
            OutputStream out = plain.getOutputStream();
            if (connect.length < 2 || !"CONNECT".equals(connect[0])) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            // The port is dropped: a host maps to one service whatever port the client named.
            String host = connect[1].contains(":") ? connect[1].substring(0, connect[1].lastIndexOf(':')) : connect[1];
            Service service = services.get(host);
            if (service == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
            out.flush();
            try (SSLSocket secure = (SSLSocket) tls.createSocket(plain, host, plain.getPort(), true)) {
                secure.setUseClientMode(false);
                Request request = readRequest(secure.getInputStream());
                Answer answer;
                try {
                    answer = service.handle(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = new Answer(500, "text/plain", "stand-in failed: " + e);
                }
                write(secure.getOutputStream(), answer);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static Request readRequest(InputStream in) throws IOException {
        Request r = new Request();
        String[] line = readLine(in).split(" ");
        r.method = line[0];
        String target = line.length > 1 ? line[1] : "/";
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) r.query = parseForm(target.substring(q + 1));
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            // A repeated header keeps only its last value.
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        // Only Content-Length bodies are read; a chunked body is left unread and the body stays
        // empty.
        String length = r.header("Content-Length");
        if (length != null) {
            r.body = new byte[Integer.parseInt(length)];
            for (int n = 0, read; n < r.body.length; n += read) {
                read = in.read(r.body, n, r.body.length - n);
                if (read < 0) throw new IOException("body cut short");
            }
        }
        return r;
    }

    private static void write(OutputStream out, Answer a) throws IOException {
        String reason = a.status / 100 == 2 ? "OK" : a.status == 302 ? "Found" : a.status < 500 ? "Client Error" : "Server Error";
        StringBuilder head = new StringBuilder("HTTP/1.1 " + a.status + " " + reason + "\r\n");
        head.append("Content-Type: ").append(a.type).append("\r\n");
        head.append("Content-Length: ").append(a.body.length).append("\r\n");
        for (Map.Entry<String, String> h : a.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        out.write(a.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    /** name=value pairs joined by '&', percent-encoded. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
