/*
 * Stand-in for the platform's update server (ApiFactory's default base URL), which can't be had here.
 * It serves POST {base URL}appVersion/public/getNewVersion on this machine from the request it gets: the
 * posted RequestUpdate JSON's versionName is compared with the newest version the server was started with;
 * an older one is answered update true with that version's apk URL, content and force flag, any other
 * update false. Other paths and methods get 404, a body without versionName 400.
 */
package updateserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    private final HttpServer server;
    private final String newestVersion;
    private final String apkUrl;
    private final String content;
    private final boolean forceUpdate;

    private UpdateServer(String newestVersion, String apkUrl, String content, boolean forceUpdate) throws IOException {
        this.newestVersion = newestVersion;
        this.apkUrl = apkUrl;
        this.content = content;
        this.forceUpdate = forceUpdate;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static UpdateServer start(String newestVersion, String apkUrl, String content, boolean forceUpdate) throws IOException {
        return new UpdateServer(newestVersion, apkUrl, content, forceUpdate);
    }

    /** The base URL for the app's "app.baseUrl" setting. */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/api/appVersion/public/getNewVersion".equals(exchange.getRequestURI().getPath())) {
            answer(exchange, 404, "{}");
            return;
        }
        JsonObject request;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        if (!request.has("versionName") || request.get("versionName").isJsonNull()) {
            answer(exchange, 400, "{}");
            return;
        }
        boolean update = compare(request.get("versionName").getAsString(), newestVersion) < 0;
        JsonObject checkVersion = new JsonObject();
        checkVersion.addProperty("update", update);
        checkVersion.addProperty("version", newestVersion);
        checkVersion.addProperty("apkUrl", update ? apkUrl : "");
        checkVersion.addProperty("content", update ? content : "");
        checkVersion.addProperty("forceUpdate", update && forceUpdate);
        answer(exchange, 200, checkVersion.toString());
    }

    /** Dotted versions compared part by part as numbers; a missing or non-numeric part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
