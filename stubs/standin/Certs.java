package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Stand-in server (stands in for the app's HTTP API): its self-signed TLS certificate (made once with the JDK's
 * keytool and kept in {@link #keyStoreFile()}), the server's SSLContext and the client trust that accepts it.
 */
final class Certs {
    private static final char[] PASS = "standin".toCharArray();
    private static final String ALIAS = "standin";

    private Certs() {
    }

    /** Where the key store is kept: -Dstandin.dir=... or java.io.tmpdir/qingyi-standin. */
    static File keyStoreFile() {
        String dir = System.getProperty("standin.dir");
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"), "qingyi-standin").getPath();
        }
        return new File(dir, "standin.p12");
    }

    private static synchronized KeyStore keyStore() throws Exception {
        File f = keyStoreFile();
        if (!f.isFile()) {
            make(f);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, PASS);
        }
        return ks;
    }

    private static void make(File f) throws IOException, InterruptedException {
        f.getParentFile().mkdirs();
        File tmp = File.createTempFile("standin", ".p12", f.getParentFile());
        tmp.delete();
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=standin.example", "-ext", "SAN=dns:*.example,dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", tmp.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0 || !tmp.isFile()) {
            throw new IOException("keytool failed: " + new String(out));
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A client SSLContext that trusts the stand-in's certificate as well as the JDK's usual authorities. */
    static SSLContext clientContext() throws Exception {
        KeyStore own = KeyStore.getInstance("PKCS12");
        own.load(null, null);
        own.setCertificateEntry(ALIAS, keyStore().getCertificate(ALIAS));
        X509ExtendedTrustManager ours = trustManager(own);
        X509ExtendedTrustManager usual = trustManager(null);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{new Either(ours, usual)}, null);
        return ctx;
    }

    private static X509ExtendedTrustManager trustManager(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509ExtendedTrustManager) {
                return (X509ExtendedTrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509 trust manager");
    }

    /** Trusts what either manager trusts. */
    private static final class Either extends X509ExtendedTrustManager {
        private final X509ExtendedTrustManager a;
        private final X509ExtendedTrustManager b;

        Either(X509ExtendedTrustManager a, X509ExtendedTrustManager b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            try {
                a.checkServerTrusted(chain, authType, socket);
            } catch (CertificateException e) {
                b.checkServerTrusted(chain, authType, socket);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            try {
                a.checkServerTrusted(chain, authType, engine);
            } catch (CertificateException e) {
                b.checkServerTrusted(chain, authType, engine);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                a.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                b.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            b.checkClientTrusted(chain, authType, socket);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            b.checkClientTrusted(chain, authType, engine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            b.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] x = a.getAcceptedIssuers();
            X509Certificate[] y = b.getAcceptedIssuers();
            X509Certificate[] all = new X509Certificate[x.length + y.length];
            System.arraycopy(x, 0, all, 0, x.length);
            System.arraycopy(y, 0, all, x.length, y.length);
            return all;
        }
    }
}
