/*
 * Stand-in for the app's back end (its API server), which can't be had here. It listens on
 * 127.0.0.1 only, answers the POST v02/... endpoints that the app's Retrofit interfaces call
 * (JSON bodies, or multipart with a "json" part and file parts), and serves uploaded photos and
 * the seed's media files back under GET /media/<id>. The answers are computed by ApiState from the request and its state.
 * The app is pointed here with the system property id123.api.origin (see README).
 */
package apistub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class ApiServer {

    static final Logger LOG = Logger.getLogger("apistub");

    private final ApiState state;
    private HttpServer http;

    public ApiServer() {
        this(ApiState.fromSeed());
    }

    public ApiServer(ApiState state) {
        this.state = state;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public synchronized ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        LOG.info("API stand-in listening on " + url());
        return this;
    }

    /** Base URL, e.g. http://127.0.0.1:41234; also the value for id123.api.origin. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public ApiState state() {
        return state;
    }

    /** The last verification code "sent" to an email address or phone number. */
    public String lastCode(String identifier) {
        return state.lastCode(identifier);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/media/")) {
                byte[] media = state.media(path.substring("/media/".length()));
                String mediaType = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                if (media != null && path.endsWith(".html")) media = new String(media, StandardCharsets.UTF_8).replace("{origin}", "http://" + host).getBytes(StandardCharsets.UTF_8);
                send(ex, media == null ? 404 : 200, mediaType, media == null ? new byte[0] : media);
                return;
            }
            int v02 = path.indexOf("/v02/");
            if (!"POST".equals(ex.getRequestMethod()) || v02 < 0) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String endpoint = path.substring(v02 + "/v02/".length());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, byte[]> parts = type.startsWith("multipart/") ? multipart(raw, type) : Map.of("json", raw);
            JsonObject body = JsonParser.parseString(new String(parts.getOrDefault("json", "{}".getBytes()), StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, byte[]> files = new LinkedHashMap<>(parts);
            files.remove("json");
            JsonObject answer = state.call(endpoint, body, files, "http://" + host);
            if (answer == null) {
                send(ex, 404, "text/plain", ("no endpoint v02/" + endpoint).getBytes(StandardCharsets.UTF_8));
                return;
            }
            LOG.info("POST v02/" + endpoint + " -> " + answer.get("status"));
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            LOG.warning("bad request " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Parts of a multipart/form-data body by their form name. */
    static Map<String, byte[]> multipart(byte[] raw, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int start = indexOf(raw, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(raw, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(raw, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            parts.put(name, Arrays.copyOfRange(raw, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Manual run: java apistub.ApiServer [port]; prints the URL to give as id123.api.origin. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        System.out.println("Point the app here with -Did123.api.origin=" + server.url());
    }
}
