/*
 * Stand-in for the app store's details page (an outside site, https), which the app's version
 * checker scrapes with jsoup. The store's address stays in the code: use() makes this JVM send
 * https through a proxy on loopback (https.proxyHost/Port) and trust a certificate made here for
 * the store's name (the default SSL socket factory); the proxy answers each CONNECT with its own
 * TLS session and serves stubs/store/details.html for the apps published here. off() undoes it.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StoreStandIn {
    private static final String HOST = "play.google.com";
    private static final char[] PASS = "stand-in".toCharArray();

    /** App id to the version its page shows. */
    public final Map<String, String> versions = new ConcurrentHashMap<>();
    /** Pages asked for and answered so far. */
    public volatile int asked;
    private ServerSocket proxy;
    private SSLContext tls;
    private SSLSocketFactory before;

    public void use() throws Exception {
        File keys = new File(System.getProperty("java.io.tmpdir"), "store-stand-in-" + ProcessHandle.current().pid() + ".p12");
        if (!keys.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", "store", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST, "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", new String(PASS))
                    .start().waitFor();
            keys.deleteOnExit();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, PASS);
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(store, PASS);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);

        proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "store-stand-in");
        t.setDaemon(true);
        t.start();
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void off() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(before);
        proxy.close();
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try (Socket s = proxy.accept()) {
                serve(s);
            } catch (Exception e) {
                // a closed proxy or a client that gave up: nothing waits for an answer
            }
        }
    }

    private void serve(Socket s) throws Exception {
        BufferedReader tunnel = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String connect = tunnel.readLine();
        while (!tunnel.readLine().isEmpty()) {
            // headers of the CONNECT; the client sends nothing more until it is answered
        }
        if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
            s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, HOST, 443, false);
        secure.setUseClientMode(false);
        BufferedReader in = new BufferedReader(new InputStreamReader(secure.getInputStream(), StandardCharsets.UTF_8));
        String path = in.readLine().split(" ")[1];
        while (!in.readLine().isEmpty()) {
            // request headers
        }
        String app = path.startsWith("/store/apps/details?id=") ? path.substring(path.indexOf('=') + 1) : "";
        String version = versions.get(app);
        String head;
        byte[] body = new byte[0];
        if (version == null) {
            head = "HTTP/1.1 404 Not Found\r\n";
        } else {
            head = "HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\n";
            body = new String(Files.readAllBytes(new File("stubs/store/details.html").toPath()), StandardCharsets.UTF_8)
                    .replace("${app}", app).replace("${version}", version).getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = secure.getOutputStream();
        out.write((head + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
        secure.close();
        asked++;
    }
}
