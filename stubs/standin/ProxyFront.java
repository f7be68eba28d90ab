package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in server (stands in for the app's HTTP API): the proxy port the JVM is pointed at.
 * A plain request (absolute URI, http.proxyHost/Port) is relayed to the stand-in's HTTP server; a CONNECT
 * (https.proxyHost/Port) is answered "200", TLS is ended here with the stand-in's own certificate and the request
 * inside is relayed the same way. As a real web server, it takes a UTF-8 request target: the JDK's server refuses
 * raw non-ASCII bytes ("Bad request URI"), so they are percent-encoded on the way. Each connection carries one
 * request ("Connection: close" both ways), so that every request line passes here.
 */
final class ProxyFront {
    private final ServerSocket server;
    private final int httpPort;
    private final SSLContext tls;
    private final ExecutorService pool;
    private volatile boolean closed;

    ProxyFront(int port, int httpPort, SSLContext tls, ExecutorService pool) throws IOException {
        this.httpPort = httpPort;
        this.tls = tls;
        this.pool = pool;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "standin-proxy");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket client = server.accept();
                pool.execute(() -> handle(client));
            } catch (Exception e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String first = readLine(in);
            if (first != null && first.startsWith("CONNECT ")) {
                String line;
                do {
                    line = readLine(in);
                } while (line != null && !line.isEmpty());
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                client = tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                ((SSLSocket) client).setUseClientMode(false);
                first = readLine(client.getInputStream());
            }
            if (first == null) {
                client.close();
                return;
            }
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            backend.getOutputStream().write(withClose(first));
            AtomicInteger done = new AtomicInteger();
            Socket front = client;
            pool.execute(() -> pipe(front, backend, done));
            String status = readLine(backend.getInputStream());
            if (status != null) {
                client.getOutputStream().write(withClose(status));
            }
            pipe(backend, client, done);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A request or status line (its bytes as ISO-8859-1 chars) with bytes past ASCII percent-encoded, then "Connection: close". */
    private static byte[] withClose(String line) {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            sb.append(c < 0x80 ? String.valueOf(c) : String.format("%%%02X", (int) c));
        }
        return sb.append("\r\nConnection: close\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Reads one line (CRLF) byte by byte, its bytes as ISO-8859-1 chars; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                String s = line.toString(StandardCharsets.ISO_8859_1);
                return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
            }
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(Socket from, Socket to, AtomicInteger done) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            close(from, to);
        } finally {
            try {
                to.shutdownOutput();
            } catch (IOException ignored) {
            }
            if (done.incrementAndGet() == 2) {
                close(from, to);
            }
        }
    }

    private static void close(Socket a, Socket b) {
        try {
            a.close();
        } catch (IOException ignored) {
        }
        try {
            b.close();
        } catch (IOException ignored) {
        }
    }
}
