package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.api.UserApi;

/**
 * Stand-in for the app's server (its HTTP API under the many *.example hosts, and its web socket).
 * Data lives in memory, per instance. The app reaches it through JVM settings (see {@link StandIn}):
 * one local proxy port takes plain requests with absolute URIs (http.proxyHost/Port) and CONNECT tunnels
 * (https.proxyHost/Port, TLS ended with the stand-in's own certificate); requests are answered by path only.
 */
public class StandInServer {
    static final String SESSION_COOKIE = "qy_session";

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> apis = new LinkedHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer http;
    private ProxyFront front;
    private MessageSocketServer socket;
    private ExecutorService pool;
    private boolean stopped;

    /** Starts the server; its proxy port is {@code port} (0: a free port). */
    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.open(port);
        } catch (IOException e) {
            s.stop();
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        return s;
    }

    private StandInServer() {
        // The area APIs: one line each (UserApi first, the others look users up in it).
        add(new UserApi(this));
        add(new standin.api.UpyunApi(this));
        add(new standin.api.PostApi(this));
        add(new standin.api.AccountApi(this));
        add(new standin.api.ScenicApi(this));
        add(new standin.api.CompanyApi(this));
        add(new standin.api.SharedutilApi(this));
        add(new standin.api.WriteApi(this));
        add(new standin.api.QaApi(this));
        add(new standin.api.RouteApi(this));
        add(new standin.api.PersonalApi(this));
        add(new standin.api.PayApi(this));
        add(new standin.api.MessageApi(this));
        add(new standin.api.SearchApi(this));

    }

    private void add(Object api) {
        apis.put(api.getClass(), api);
    }

    private void open(int port) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        front = new ProxyFront(port, http.getAddress().getPort(), Certs.serverContext(), pool);
        socket = MessageSocketServer.open();
    }

    /** The proxy port (for http.proxyPort and https.proxyPort, host 127.0.0.1). */
    public int port() {
        return front.port();
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (front != null) {
            front.close();
        }
        if (http != null) {
            http.stop(0);
        }
        if (socket != null) {
            socket.close();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /**
     * Serves an exact path such as "/user/login"; a path ending in "/*" serves everything below it. Returns the handler
     * that served the path before (null: none).
     */
    public Handler route(String path, Handler h) {
        Handler before = routes.put(path, h);
        if (before != null && !path.endsWith("/*")) {
            System.err.println("standin: path " + path + " registered twice; the last one serves it");
        }
        return before;
    }

    /** The registered area API object of that class. */
    public <T> T api(Class<T> c) {
        return c.cast(apis.get(c));
    }

    /**
     * Sends a text message to every web socket of that user (logged in with {"type":"login","uid":...}).
     * Returns the number of sockets reached.
     */
    public int push(String userId, String text) {
        return socket == null ? 0 : socket.push(userId, text);
    }

    String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        String p = path;
        while (h == null && p.length() > 1) {
            p = p.substring(0, p.lastIndexOf('/'));
            h = routes.get(p + "/*");
        }
        return h;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            path = path.replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Handler h = find(path);
            if (h == null) {
                System.err.println("standin: no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
                send(ex, 404, "text/plain; charset=utf-8", ("no route: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = h.handle(new Req(this, ex, path));
            if (out instanceof byte[]) {
                send(ex, 200, contentType(path), (byte[]) out);
            } else if (out == null || out instanceof String) {
                String s = out == null ? "" : (String) out;
                String t = s.startsWith("{") || s.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
                send(ex, 200, t, s.getBytes(StandardCharsets.UTF_8));
            } else {
                String s = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
                send(ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Runs the stand-in alone: {@code java -cp ... standin.StandInServer [port]} (default port 8899). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        StandInServer s = start(port);
        System.out.println("stand-in server: proxy 127.0.0.1:" + s.port() + " (http.proxyHost/Port and https.proxyHost/Port),"
                + " web socket 127.0.0.1:" + MessageSocketServer.PORT + ", certificate " + Certs.keyStoreFile());
        Thread.currentThread().join();
    }
}
