// Stand-in for the Papertrail log service: a TLS syslog listener on 127.0.0.1 that keeps every line it receives.
// Its certificate is made at start with the JDK's keytool; clientContext() trusts it, for a run to hand to the sender.
package standin.papertrail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Loads a keytool-made, self-signed PKCS12 key into memory, deletes the temporary file, then
 * serves TLS on a free local port. A daemon accept thread starts one daemon reader per connection;
 * readers append each UTF-8 line, unparsed, to the shared list and notify under its lock, which
 * awaitLine waits on.
 */
public final class LocalTlsSyslogListener implements AutoCloseable {

    private static final String ALIAS = "listener";

    private final SSLServerSocket serverSocket;
    private final KeyStore keyStore;
    private final List<String> lines = new ArrayList<>();

    private LocalTlsSyslogListener(KeyStore keyStore, char[] password) throws Exception {
        this.keyStore = keyStore;
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "standin-syslog-listener");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Makes a self-signed certificate for 127.0.0.1 and starts listening on a free port. */
    public static LocalTlsSyslogListener start() throws Exception {
        File dir = Files.createTempDirectory("standin-syslog").toFile();
        File store = new File(dir, "listener.p12");
        char[] password = UUID.randomUUID().toString().toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IllegalStateException("keytool could not make the listener's certificate");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        dir.delete();
        return new LocalTlsSyslogListener(keyStore, password);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** A TLS context that trusts this listener's certificate. */
    public SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        return context;
    }

    /** Waits until a received line contains the text; returns that line, or null after the timeout. */
    public String awaitLine(String text, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (lines) {
            while (true) {
                for (String line : lines) {
                    if (line.contains(text)) return line;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return null;
                lines.wait(left);
            }
        }
    }

    @Override
    public void close() throws Exception {
        // Only stops accepting; readers already running keep their connections open until the
        // sender closes them.
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(() -> readLines(socket), "standin-syslog-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void readLines(Socket socket) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (lines) {
                    lines.add(line);
                    lines.notifyAll();
                }
            }
        } catch (Exception ignored) {
            // The sender closed the connection.
        }
    }
}
