// Stands in for the station feed servers https://primary-feed.example and https://backup-feed.example
// that SplashActivity fetches /data/stations.json from. It serves stubs/feed/stations.json over
// HTTPS on 127.0.0.1:443 for both host names, with the certificate in stubs/feed/feed.p12; the test
// JVM reaches it through surefire's argLine (hosts file stubs/feed/hosts and that trust store).
// Port 443 needs root, as the tests and CI run.
package feed;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FeedServer {
    public static final String STATIONS = "stubs/feed/stations.json";

    /** When set, the primary host answers HTTP 500. */
    public volatile boolean failPrimary;
    /** When set, both hosts answer this text in place of stations.json. */
    public volatile String body;
    private final HttpsServer server;

    public FeedServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/feed/feed.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, beside which SunJSSE's fails.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/data/stations.json", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (failPrimary && host != null && host.startsWith("primary-feed.example")) {
                exchange.sendResponseHeaders(500, -1);
            } else {
                byte[] body = this.body != null ? this.body.getBytes("UTF-8") : Files.readAllBytes(Paths.get(STATIONS));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
