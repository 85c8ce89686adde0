// Stand-in for a composer host (the authoring tool's LAN preview server, not to be had here): serves
// its kiosk and the preview bundle over HTTP on 127.0.0.1 and announces itself with jmdns on loopback.
package stubs.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class ComposerHostStub {

    public static final String SERVICE_TYPE = "_purplecomposer._tcp.local.";

    private final HttpServer server;

    private final JmDNS jmdns;

    /** The kiosk names the bundle with its size and the given version, the bundle is data/composer/bundle zipped. */
    private ComposerHostStub(String name, File data, int version) throws IOException {
        byte[] bundle = BackendStub.zip(new File(data, "composer/bundle"));
        byte[] kiosk = new String(Files.readAllBytes(new File(data, "composer/kiosk.xml").toPath()), StandardCharsets.UTF_8)
                .replace("{contentLength}", String.valueOf(bundle.length)).replace("{version}", String.valueOf(version))
                .getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/v2/kiosk", exchange -> BackendStub.send(exchange, 200, "application/xml", kiosk));
        // Sent in two halves a second apart, as over a real network, so the download shows its progress.
        server.createContext("/bundles/preview.zip", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, bundle.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bundle, 0, bundle.length / 2);
                out.flush();
                Thread.sleep(1000);
                out.write(bundle, bundle.length / 2, bundle.length - bundle.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        jmdns = JmDNS.create(loopback, "composer-host");
        jmdns.registerService(ServiceInfo.create(SERVICE_TYPE, name, getPort(), "Purple composer preview"));
    }

    public static ComposerHostStub start(String name, File data, int version) throws IOException {
        return new ComposerHostStub(name, data, version);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() throws IOException {
        jmdns.unregisterAllServices();
        jmdns.close();
        server.stop(0);
    }
}
