/*
 * Replacement for servers the code names and that can't be had here: the hot-reload CDN
 * (https://cdn.hotreload.example), the bundle list host (https://cdn.example), the React Native dev
 * server, and bundle and APK downloads. It serves one folder over http on a free port of this
 * machine and, for the given fixed https hosts, on port 443 with a certificate made at start that
 * this JVM is told to trust. The JVM's name lookup must send those hosts to 127.0.0.1
 * (-Djdk.net.hosts.file). See README.md.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer implements Closeable {
    private static final String PASSWORD = "file-server";

    private final File root;
    private final HttpServer http;
    private HttpsServer https;

    public FileServer(File root, String... httpsHosts) throws Exception {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        if (httpsHosts.length > 0) {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContextFor(httpsHosts)));
            https.createContext("/", this::serve);
            https.start();
        }
    }

    /** A new self-signed certificate for the hosts, made with the JDK's keytool, and trusted. */
    private static SSLContext sslContextFor(String[] hosts) throws Exception {
        File keyStoreFile = File.createTempFile("file-server", ".p12");
        keyStoreFile.delete();
        keyStoreFile.deleteOnExit();
        String names = "SAN=dns:" + String.join(",dns:", hosts);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + hosts[0],
                "-ext", names, "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return sslContext;
    }

    /** The http address of the folder; localhost, as the dev server's answers name it. */
    public String httpUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    @Override
    public void close() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }
}
