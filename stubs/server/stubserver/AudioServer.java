package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's PHP server, which is not part of this project. It answers
 * GET /api/getalbum.php, GET /api/getaudio.php?album_id=N and GET /uploads/NAME from a data
 * folder holding catalog.json ({"albums": [...], "tracks": [...]}) and the files under uploads/.
 * It listens on a loopback port; pointAppAt() makes it the JVM's HTTP proxy, so the app's own
 * addresses reach it unchanged.
 */
public class AudioServer {
    private final File dataDir;
    private final HttpServer server;

    public AudioServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void pointAppAt() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        if (path.equals("/api/getalbum.php")) {
            body = catalog().get("albums").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/getaudio.php")) {
            String albumId = query != null && query.startsWith("album_id=") ? query.substring(9) : "";
            JsonArray tracks = new JsonArray();
            for (JsonElement track : catalog().getAsJsonArray("tracks")) {
                if (track.getAsJsonObject().get("album_id").getAsString().equals(albumId)) {
                    tracks.add(track);
                }
            }
            body = tracks.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/uploads/")) {
            File file = new File(dataDir, path.substring(1));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JsonObject catalog() throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
