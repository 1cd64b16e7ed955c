// Stands in for the two servers the banner ad SDK calls: the ad server of ai.brireno.medialabads
// (ApiClient: session/init, bids/request, bids/invalidate) and the event server of
// sh.whisper.tracking (TrackingClient: POST /track), and the image and link host of the AppLovin
// stand-in's native ads. Every bid request gets one fresh bid with a tiny HTML creative and pixel
// links back to this server; everything received is recorded for tests to read. On 127.0.0.1 only.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In a test: {@code AdServer server = AdServer.shared();} (see there), or {@link #start(int)}
 * (0 picks a free port) and point the SDK's settings at {@link #getBaseUrl()}: the system
 * properties {@value #API_HOST_PROPERTY} (ad server) and {@value #TRACKING_HOST_PROPERTY}
 * (tracking), each read once, when the SDK first calls that server, and {@value #NATIVE_HOST_PROPERTY}
 * (the AppLovin stand-in's native ads; {@link #useForSdk()} sets all three). {@link #stop()} ends it. From a shell: {@code java -cp gson.jar stubs/server/AdServer.java
 * [port]} prints the port it bound.
 *
 * Endpoints: GET session/init, POST bids/request/, POST bids/invalidate/, POST track,
 * GET sync (the cookie-sync page), GET click (where the creative links), GET pixel/{kind},
 * GET native/{name}.png (a native ad's image or icon).
 */
public class AdServer {
    public static final String API_HOST_PROPERTY = "brireno.api.host";
    public static final String TRACKING_HOST_PROPERTY = "whisper.tracking.host";
    public static final String NATIVE_HOST_PROPERTY = "applovin.ads.host";

    private static AdServer shared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final AtomicInteger bidCount = new AtomicInteger();
    private volatile boolean bidding = true;

    private final List<JsonObject> bidRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> invalidatedBids = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> tracked = Collections.synchronizedList(new ArrayList<>());

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        executor = Executors.newFixedThreadPool(2, r -> {
            Thread thread = new Thread(r, "AdServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 binds a free port.
     */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    /**
     * One server per class loader, started on a free port at the first call and pointed to by the
     * SDK settings. The SDK reads its settings once and keeps its state in statics, which live as
     * long as a Robolectric sandbox does; so does this, so tests that share a sandbox share it
     * (call {@link #clear()} between them) and each sandbox gets its own.
     */
    public static synchronized AdServer shared() throws IOException {
        if (shared == null) {
            shared = start(0).useForSdk();
        }
        return shared;
    }

    /**
     * Points the SDK settings at this server (the same as setting the three properties by hand).
     * The ad SDK sends System.getProperty("http.agent") as its User-Agent header; Android always
     * sets that property and a plain JVM does not, so one like Android's is set when it is missing.
     */
    public AdServer useForSdk() {
        System.setProperty(API_HOST_PROPERTY, baseUrl);
        System.setProperty(TRACKING_HOST_PROPERTY, baseUrl);
        System.setProperty(NATIVE_HOST_PROPERTY, baseUrl);
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, ending with '/', e.g. http://127.0.0.1:40123/ */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        synchronized (AdServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Off: bids/request answers no bids. */
    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    /** The bodies of bids/request. */
    public List<JsonObject> getBidRequests() {
        return copy(bidRequests);
    }

    /** The bid ids sent to bids/invalidate. */
    public List<String> getInvalidatedBids() {
        return copy(invalidatedBids);
    }

    /** The events posted to /track (the JSON in each "data" field). */
    public List<JsonObject> getTracked() {
        return copy(tracked);
    }

    /** Forgets what was received and goes back to serving bids. */
    public void clear() {
        bidding = true;
        bidRequests.clear();
        invalidatedBids.clear();
        tracked.clear();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AdServer listening on " + server.getBaseUrl());
        System.out.println(server.getPort());
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equals("/session/init") && "GET".equals(method)) {
                JsonObject session = new JsonObject();
                session.addProperty("viewed_wait_time", 500);
                JsonArray urls = new JsonArray();
                urls.add(baseUrl + "sync");
                session.add("urls", urls);
                sendJson(exchange, 200, session);
            } else if (path.equals("/bids/request") && "POST".equals(method)) {
                bidRequests.add(new JsonParser().parse(body).getAsJsonObject());
                JsonObject response = new JsonObject();
                JsonArray bids = new JsonArray();
                if (bidding) {
                    bids.add(bid("bid-" + bidCount.incrementAndGet()));
                }
                response.add("bids", bids);
                sendJson(exchange, 200, response);
            } else if (path.equals("/bids/invalidate") && "POST".equals(method)) {
                for (JsonElement bid : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("bids")) {
                    invalidatedBids.add(bid.getAsJsonObject().get("bid_id").getAsString());
                }
                send(exchange, 200, null, null);
            } else if (path.equals("/track") && "POST".equals(method)) {
                String data = formField(body, "data");
                if (data == null) {
                    sendJson(exchange, 400, error("no data field"));
                    return;
                }
                tracked.add(new JsonParser().parse(data).getAsJsonObject());
                send(exchange, 200, null, null);
            } else if (path.equals("/sync") || path.equals("/click")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/native/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", ComicServer.png("native", path.substring(8, path.length() - 4)));
            } else if (path.startsWith("/pixel/")) {
                send(exchange, 204, null, null);
            } else {
                sendJson(exchange, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(String.valueOf(e)));
        }
    }

    private JsonObject bid(String id) {
        JsonObject bid = new JsonObject();
        bid.addProperty("bid_id", id);
        bid.addProperty("value", 100);
        JsonObject targeting = new JsonObject();
        targeting.addProperty("w_ana_price", "1.00");
        bid.add("targeting", targeting);
        bid.addProperty("creative", "<html><body style=\"margin:0\"><a href=\"" + baseUrl + "click?bid=" + id
                + "\" style=\"display:block;height:50px;background:#3f51b5;color:#fff;font:16px sans-serif;"
                + "line-height:50px;text-align:center;text-decoration:none\">Test ad " + id + "</a></body></html>");
        bid.addProperty("direct_render", true);
        bid.addProperty("bidder_name", "stand-in");
        bid.addProperty("placement_id", "placement-1");
        bid.add("impression_pixels", pixel("impression", id));
        bid.add("view_pixels", pixel("view", id));
        bid.add("click_pixels", pixel("click", id));
        return bid;
    }

    private JsonArray pixel(String kind, String id) {
        JsonArray urls = new JsonArray();
        urls.add(baseUrl + "pixel/" + kind + "?bid=" + id);
        return urls;
    }

    /** The value of one field of an application/x-www-form-urlencoded body, or null. */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A null body sends none (Content-Length 0). */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
