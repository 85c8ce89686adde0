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

    private final java.util.List<String> pushTokens = new java.util.concurrent.CopyOnWriteArrayList<>();

    private BackendStub(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/app/status", this::status);
        server.createContext("/v2/app/resources.zip", exchange -> send(exchange, 200, "application/zip", zip(new File(data, "resources"))));
        server.createContext("/v3/entitlement/login", this::login);
        server.createContext("/v3/entitlement/verifyLogin", this::verifyLogin);
        server.createContext("/v2/entitlement/logout", exchange -> send(exchange, 200, "application/json", "\"ok\"".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/v3/subscription/checkSubscriptionStatus", this::checkSubscription);
        server.createContext("/v2/search", this::search);
        server.createContext("/v2/kiosk", this::kiosk);
        server.createContext("/v2/push/register", this::registerPush);
        server.createContext("/bundles/", this::bundle);
        server.start();
    }

    public static BackendStub start(int port, File data) throws IOException {
        return new BackendStub(port, data);
    }

    public int port() {
        return server.getAddress().getPort();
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

    /** Users of entitlement.json; error code 8 without a name, 2 for an unknown user, 5 for a wrong password, or the user's own code. */
    private void login(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> form = form(exchange);
        String name = form.get("username");
        JsonObject user = name == null || name.isEmpty() ? null : json("entitlement.json").getAsJsonObject("users").getAsJsonObject(name);
        int error = name == null || name.isEmpty() ? 8 : user == null ? 2 : user.has("errorCode") ? user.get("errorCode").getAsInt()
                : user.has("password") && !user.get("password").getAsString().equals(form.get("password")) ? 5 : 0;
        if (error != 0) {
            send(exchange, 401, "application/json", ("{\"errorCode\":" + error + ",\"errorMessage\":\"\"}").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", session(user));
        }
    }

    /** A known token is still valid; any other gets 403, which ends the app's session. */
    private void verifyLogin(HttpExchange exchange) throws IOException {
        String token = form(exchange).get("accessToken");
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> entry : json("entitlement.json").getAsJsonObject("users").entrySet()) {
            JsonObject user = entry.getValue().getAsJsonObject();
            if (user.has("token") && user.get("token").getAsString().equals(token)) {
                send(exchange, 200, "application/json", session(user));
                return;
            }
        }
        send(exchange, 403, "application/json", "{\"errorCode\":4,\"errorMessage\":\"\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] session(JsonObject user) {
        JsonObject session = new JsonObject();
        session.add("accessToken", user.get("token"));
        session.add("roles", user.get("roles"));
        return session.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Receipts of subscriptions.json by providerType: subscription codes (comma-joined) give their issues and
     * the unknown ones as invalidReceiptPart; entitlement tokens and store product ids give their issues, else 403.
     * A key past its end date ("endDates", epoch ms) gives none; the latest end date of the keys is the endDate.
     */
    private void checkSubscription(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> form = form(exchange);
        String type = form.get("providerType");
        JsonObject known = json("subscriptions.json").getAsJsonObject(type);
        com.google.gson.JsonArray issues = new com.google.gson.JsonArray();
        java.util.List<String> invalid = new java.util.ArrayList<>();
        boolean codes = "subscriptionCode".equals(type);
        String receipt = form.get("receipt");
        long endDate = 0;
        for (String key : codes ? (receipt == null ? "" : receipt).split(",") : new String[]{"entitlement".equals(type) ? receipt : form.get("productId")}) {
            if (known != null && key != null && known.has(key)) {
                endDate = Math.max(endDate, endDate(key));
                if (inForce(key)) {
                    issues.addAll(known.getAsJsonArray(key));
                }
            } else if (codes) {
                invalid.add(key);
            } else {
                send(exchange, 403, "application/json", new byte[0]);
                return;
            }
        }
        JsonObject result = new JsonObject();
        result.add("availableIssues", issues);
        result.addProperty("endDate", endDate);
        if (!invalid.isEmpty()) {
            result.addProperty("invalidReceiptPart", String.join(",", invalid));
        }
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A receipt key's end date (epoch ms) in "endDates" of subscriptions.json, 0 (no end) without one. */
    private long endDate(String key) throws IOException {
        JsonObject ends = json("subscriptions.json").getAsJsonObject("endDates");
        return ends != null && ends.has(key) ? ends.get(key).getAsLong() : 0;
    }

    private boolean inForce(String key) throws IOException {
        long end = endDate(key);
        return end == 0 || end > System.currentTimeMillis();
    }

    /** The product id (quoted) that a store receipt, the URL-safe Base64 of the purchase's JSON, names; else "". */
    private static String receiptProduct(String receipt) {
        try {
            return new Gson().fromJson(new String(java.util.Base64.getUrlDecoder().decode(receipt.replaceAll("\\s", "")),
                    StandardCharsets.UTF_8), JsonObject.class).get("productId").toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * kiosk.xml; with entityId only the issues whose id, external id or alias it names, with tags only the
     * issues sharing one of their "tags" (an attribute of the data file that is not sent).
     */
    private void kiosk(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = form(exchange);
        String id = query.get("entityId");
        String tags = query.get("tags");
        try {
            org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(data, "kiosk.xml"));
            org.w3c.dom.NodeList issues = doc.getElementsByTagName("issue");
            for (int i = issues.getLength() - 1; i >= 0; i--) {
                org.w3c.dom.Element issue = (org.w3c.dom.Element) issues.item(i);
                boolean named = id == null || id.equals(issue.getAttribute("issueId"))
                        || id.equals(issue.getAttribute("externalIssueId")) || id.equals(issue.getAttribute("alias"));
                boolean tagged = tags == null || !java.util.Collections.disjoint(java.util.Arrays.asList(tags.split(",")),
                        java.util.Arrays.asList(issue.getAttribute("tags").split(",")));
                if (named && tagged) {
                    issue.removeAttribute("tags");
                } else {
                    issue.getParentNode().removeChild(issue);
                }
            }
            java.io.StringWriter out = new java.io.StringWriter();
            javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                    .transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
            send(exchange, 200, "application/xml", out.toString().replace("http://127.0.0.1:8080",
                    "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException | javax.xml.transform.TransformerException e) {
            throw new IOException(e);
        }
    }

    /**
     * /bundles/NAME.zip: data/bundles/NAME zipped (404 if missing). The bundle of a paid issue of kiosk.xml needs a
     * receipt of subscriptions.json, read as checkSubscription reads it, that lists the issue's id, external id or
     * product id and is in force, else 403. Without providerType the receipt is that of a single store purchase,
     * which must name the issue's product id.
     */
    private void bundle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File dir = new File(data, "bundles/" + path.substring("/bundles/".length()).replaceAll("\\.zip$", ""));
        if (!dir.isDirectory() || path.contains("..")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        java.util.Map<String, String> query = form(exchange);
        String kiosk = new String(Files.readAllBytes(new File(data, "kiosk.xml").toPath()), StandardCharsets.UTF_8);
        java.util.regex.Matcher issue = java.util.regex.Pattern.compile("<issue ([^>]*)>((?:(?!</issue>).)*)" + java.util.regex.Pattern.quote(path),
                java.util.regex.Pattern.DOTALL).matcher(kiosk);
        if (issue.find() && issue.group(1).contains("paid=\"true\"")) {
            String type = String.valueOf(query.get("providerType")), receipt = String.valueOf(query.get("receipt"));
            JsonObject known = json("subscriptions.json").getAsJsonObject(type);
            boolean granted = false;
            for (String key : "subscriptionCode".equals(type) ? receipt.split(",") : new String[]{"entitlement".equals(type) ? receipt : query.get("productId")}) {
                String ids = !query.containsKey("providerType") ? receiptProduct(receipt)
                        : known != null && key != null && known.has(key) && inForce(key) ? known.get(key).toString() : "";
                java.util.regex.Matcher id = java.util.regex.Pattern.compile("(issueId|externalIssueId|productId)=(\"[^\"]+\")").matcher(issue.group(0));
                while (id.find()) {
                    granted |= ids.contains(id.group(2));
                }
            }
            if (!granted) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
        }
        send(exchange, 200, "application/zip", zip(dir));
    }

    /** The issues of search.json with their pages whose title or text holds the phrase (any case), each with an excerpt. */
    private void search(HttpExchange exchange) throws IOException {
        String phrase = form(exchange).getOrDefault("searchPhrase", "").trim().toLowerCase(java.util.Locale.ROOT);
        com.google.gson.JsonArray found = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement issue : json("search.json").getAsJsonArray("issues")) {
            com.google.gson.JsonArray pages = new com.google.gson.JsonArray();
            for (com.google.gson.JsonElement element : issue.getAsJsonObject().getAsJsonArray("pages")) {
                JsonObject page = element.getAsJsonObject().deepCopy();
                String text = page.remove("text").getAsString();
                int at = Math.max(0, text.toLowerCase(java.util.Locale.ROOT).indexOf(phrase));
                if (!phrase.isEmpty() && (text.toLowerCase(java.util.Locale.ROOT).contains(phrase)
                        || page.get("pageTitle").getAsString().toLowerCase(java.util.Locale.ROOT).contains(phrase))) {
                    page.addProperty("excerpt", text.substring(Math.max(0, at - 40), Math.min(text.length(), at + phrase.length() + 40)));
                    pages.add(page);
                }
            }
            if (pages.size() > 0) {
                JsonObject hit = issue.getAsJsonObject().deepCopy();
                hit.add("pages", pages);
                found.add(hit);
            }
        }
        JsonObject result = new JsonObject();
        result.add("issues", found);
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Query and url-encoded form parameters of a request. */
    /** A push token in the form is registered and kept (400 without one). */
    private void registerPush(HttpExchange exchange) throws IOException {
        String token = form(exchange).get("registration_id");
        if (token != null && !token.isEmpty()) {
            pushTokens.add(token);
        }
        send(exchange, token == null || token.isEmpty() ? 400 : 200, "text/plain", new byte[0]);
    }

    /** The push tokens registered so far. */
    public java.util.List<String> getPushTokens() {
        return pushTokens;
    }

    static java.util.Map<String, String> form(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> form = new java.util.HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                form.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), java.net.URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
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
