package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's message web socket (ws://www.travel-site.example:3232, MessageSocketClient), on
 * Java-WebSocket's own server class. The host name reaches 127.0.0.1 through the JDK hosts file
 * (-Djdk.net.hosts.file=stubs/standin/hosts); the port is the app's, 3232.
 * A client says {"type":"login","uid":...} / {"type":"logout","uid":...}; the server pushes text to a user's sockets.
 */
final class MessageSocketServer extends WebSocketServer {
    static final int PORT = 3232;

    private final Map<String, Set<WebSocket>> byUser = new ConcurrentHashMap<>();
    private volatile Exception failure;

    private MessageSocketServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
    }

    /** Starts it; when the port is taken, says so and returns null (the HTTP side still runs). */
    static MessageSocketServer open() {
        InetAddress lo = InetAddress.getLoopbackAddress();
        if (!free(500)) {
            System.err.println("standin: web socket port " + PORT + " is taken: the app's web socket gets no stand-in");
            return null;
        }
        MessageSocketServer s = new MessageSocketServer();
        s.start();
        // binding happens on the server's own thread: wait until it accepts
        for (int i = 0; i < 100 && s.failure == null; i++) {
            try (Socket probe = new Socket(lo, PORT)) {
                return s;
            } catch (IOException e) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        }
        System.err.println("standin: web socket server did not start: " + s.failure);
        s.close();
        return null;
    }

    int push(String userId, String text) {
        int n = 0;
        Set<WebSocket> set = byUser.get(userId);
        if (set != null) {
            for (WebSocket ws : set) {
                if (ws.isOpen()) {
                    ws.send(text);
                    n++;
                }
            }
        }
        return n;
    }

    /** Stops it and waits (up to 2 s) until its port is free again. */
    void close() {
        // Java-WebSocket 1.3.0's stop() holds its set of connections while closing each, and its selector thread,
        // closing a connection the client ended, holds that connection while waiting for the set: a deadlock. So the
        // connections are closed first, outside that set, and stop() runs on a thread of its own, waited for 2 s.
        List<WebSocket> open;
        synchronized (connections()) {
            open = new ArrayList<>(connections());
        }
        for (WebSocket ws : open) {
            ws.close(1001);
        }
        Thread stopper = new Thread(() -> {
            try {
                stop();
            } catch (Exception ignored) {
            }
        }, "standin-ws-stop");
        stopper.setDaemon(true);
        stopper.start();
        try {
            stopper.join(2000);
        } catch (InterruptedException ignored) {
        }
        // Java-WebSocket 1.3.0 leaves its server channel and selector open after stop()
        for (String name : new String[]{"server", "selector"}) {
            try {
                Field f = WebSocketServer.class.getDeclaredField(name);
                f.setAccessible(true);
                Object o = f.get(this);
                if (o instanceof Closeable) {
                    ((Closeable) o).close();
                }
            } catch (Exception ignored) {
            }
        }
        free(2000);
    }

    /** Whether the port can be bound, trying for up to {@code millis}. */
    private static boolean free(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
                return true;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return false;
                }
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> set : byUser.values()) {
            set.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message == null || !message.trim().startsWith("{")) {
            return; // "handshake"
        }
        JSONObject o;
        try {
            o = JSON.parseObject(message);
        } catch (Exception e) {
            return;
        }
        String uid = o.getString("uid");
        if (uid == null) {
            return; // "register"
        }
        if ("login".equals(o.getString("type"))) {
            byUser.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(conn);
        } else if ("logout".equals(o.getString("type"))) {
            Set<WebSocket> set = byUser.get(uid);
            if (set != null) {
                set.remove(conn);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
        }
    }
}
