package standin;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server (stands in for the app's HTTP API): starts it and points the current JVM at it, by settings only.
 * <ul>
 * <li>http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort = 127.0.0.1:port (every http:// and
 * https:// URL of the app reaches the stand-in, which answers by path);</li>
 * <li>TLS: the default SSLContext / HttpsURLConnection socket factory trust the stand-in's certificate, and host
 * names under *.example are accepted for it;</li>
 * <li>the web socket (ws://www.travel-site.example:3232) needs the JVM flag
 * -Djdk.net.hosts.file=stubs/standin/hosts, given at JVM start (surefire argLine, the start command).</li>
 * </ul>
 */
public final class StandIn {
    private static StandInServer current;

    private StandIn() {
    }

    /**
     * Starts a stand-in server on a free local port and points this JVM at it. A server this method started before
     * is stopped first (one stand-in per JVM: the web socket port is the app's fixed 3232).
     */
    public static synchronized StandInServer startAndPointJvm() {
        if (current != null) {
            current.stop();
        }
        current = StandInServer.start(0);
        pointJvm(current);
        return current;
    }

    /** Points this JVM's HTTP(S) at the given stand-in server. */
    public static void pointJvm(StandInServer s) {
        String port = String.valueOf(s.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        try {
            SSLContext ctx = Certs.clientContext();
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host != null && host.endsWith(".example"));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in TLS trust: " + e, e);
        }
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.err.println("standin: -Djdk.net.hosts.file=stubs/standin/hosts is not set: the app's web socket will not reach the stand-in");
        }
    }
}
