// Stand-in for the app's backend (not to be had here): a small HTTP server on this machine that
// computes its answers from the data files in stubs/backend/data and from the request.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendStub {

    public static final File DEFAULT_DATA = new File(System.getProperty("backend.data", "stubs/backend/data"));

    private final HttpServer server;

    private final File data;

    private BackendStub(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/app/status", this::status);
        server.createContext("/v2/app/resources.zip", exchange -> send(exchange, 200, "application/zip", zip(new File(data, "resources"))));
        server.start();
    }

    public static BackendStub start(int port, File data) throws IOException {
        return new BackendStub(port, data);
    }

    public void stop() {
        server.stop(0);
    }

    /** 403 for an app id the data denies, 426 with the update URL below the minimum version, else 200 with the remote config. */
    private void status(HttpExchange exchange) throws IOException {
        JsonObject status = json("status.json");
        String appId = exchange.getRequestHeaders().getFirst("app_id");
        String version = exchange.getRequestHeaders().getFirst("app_version");
        if (appId == null || status.getAsJsonArray("denied_app_ids").toString().contains("\"" + appId + "\"")) {
            send(exchange, 403, "text/plain", new byte[0]);
        } else if (version == null || compareVersions(version, status.get("min_app_version").getAsString()) < 0) {
            send(exchange, 426, "text/plain", status.get("update_url").getAsString().getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject config = status.getAsJsonObject("config");
            config.addProperty("resourcesUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v2/app/resources.zip");
            send(exchange, 200, "application/json", config.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    JsonObject json(String name) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addToZip(zip, dir, "");
        }
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
