// Stands in for the YouTube Data API v3 search (search.list) that the app's VideoPresenter and
// ComicVideoPresenter call through the google-api-services-youtube client. It answers from the small
// data file videos.json beside this file, on 127.0.0.1 only; thumbnails are plain generated PNGs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start it with {@link #start(int)} (0 picks a free port) and point the app's YouTube root URL
 * setting (AppConfig.setYoutubeRootUrl, or -Dyoutube.root.url) at {@link #getBaseUrl()}; {@link
 * #stop()} ends it.
 *
 * GET youtube/v3/search?q=...&maxResults=n answers a searchListResponse with the videos whose
 * title or description holds every word of q (case ignored), in the file's order.
 * GET thumbs/{id}.png answers a thumbnail.
 */
public class YouTubeServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JsonArray videos;

    private YouTubeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        videos = JsonParser.parseString(new String(ComicServer.read("videos.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        executor = Executors.newFixedThreadPool(2, r -> {
            Thread thread = new Thread(r, "YouTubeServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 binds a free port. */
    public static YouTubeServer start(int port) throws IOException {
        return new YouTubeServer(port);
    }

    /** The root URL, ending with '/', e.g. http://127.0.0.1:40124/ */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        YouTubeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("YouTubeServer listening on " + server.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> params = ComicServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/youtube/v3/search")) {
            // Unlike search.list, this stub ignores part and key and does not limit maxResults to
            // 0 to 50. A maxResults that is not a number throws here instead of giving a 400
            // error.
            send(exchange, 200, "application/json; charset=utf-8",
                    search(first(params, "q", ""), Integer.parseInt(first(params, "maxResults", "5"))).toString()
                            .getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/thumbs/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", ComicServer.png("thumb", path.substring(8, path.length() - 4)));
        } else {
            send(exchange, 404, "application/json; charset=utf-8",
                    "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject search(String q, int maxResults) {
        String[] words = q.toLowerCase(Locale.US).trim().split("\\s+");
        JsonArray items = new JsonArray();
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject();
            String text = (video.get("title").getAsString() + " " + video.get("description").getAsString())
                    .toLowerCase(Locale.US);
            boolean all = !q.trim().isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all && items.size() < maxResults) {
                items.add(result(video));
            }
        }
        JsonObject pageInfo = new JsonObject();
        // totalResults here counts only the returned items, at most maxResults. YouTube gives an
        // estimate of all matches and a nextPageToken, which this stub never sends.
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", maxResults);
        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#searchListResponse");
        response.add("pageInfo", pageInfo);
        response.add("items", items);
        return response;
    }

    /** One searchResult: {kind, id: {kind, videoId}, snippet: {title, description, thumbnails.high}}. */
    private JsonObject result(JsonObject video) {
        String videoId = video.get("id").getAsString();
        JsonObject id = new JsonObject();
        id.addProperty("kind", "youtube#video");
        id.addProperty("videoId", videoId);
        JsonObject high = new JsonObject();
        high.addProperty("url", baseUrl + "thumbs/" + videoId + ".png");
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("high", high);
        JsonObject snippet = new JsonObject();
        snippet.add("title", video.get("title"));
        snippet.add("description", video.get("description"));
        snippet.add("thumbnails", thumbnails);
        JsonObject result = new JsonObject();
        result.addProperty("kind", "youtube#searchResult");
        result.add("id", id);
        result.add("snippet", snippet);
        return result;
    }

    private static String first(Map<String, List<String>> params, String name, String fallback) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
