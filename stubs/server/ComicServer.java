// Stands in for the comic backend that the app's ComicService (com.drateza.comic.api) calls: a
// Rails-style JSON API (Ransack `q[...]` queries, Kaminari `page`) with comics, chapters, pages,
// tags, categories, the feature page and the wallpaper feed. It serves the small data file
// data.json beside this file, with plain generated PNGs for covers and pages and the tiny
// wallpaper.mp4 for wallpaper videos, on 127.0.0.1 only.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start it with {@link #start(int)} (0 picks a free port) and point the app's API host setting
 * at {@link #getBaseUrl()}; {@link #stop()} ends it. From a shell: {@code java -cp gson.jar
 * stubs/server/ComicServer.java [port]} prints the port it bound.
 *
 * Endpoints (GET): comics, comics/{id}, comics/{id}/chapters/{index}, categories, tags,
 * feature, wallpapers, wallpapers/feature, images/{kind}/{name}.png, videos/{name}.mp4.
 */
public class ComicServer {
    /** Entries per page of comics and wallpapers. */
    public static final int PAGE_SIZE = 10;

    /**
     * COMIC and CHAPTER are tested with matches(), so each must cover the whole path. A chapter
     * path never satisfies COMIC because of its extra segments.
     */
    private static final Pattern COMIC = Pattern.compile("/comics/(\\d+)");
    /**
     * The index may carry a minus sign, so a negative index still reaches chapter(). That answers
     * 404 "chapter not found" instead of the generic not-found reply.
     */
    private static final Pattern CHAPTER = Pattern.compile("/comics/(\\d+)/chapters/(-?\\d+)");
    private static final Pattern IMAGE = Pattern.compile("/images/(\\w+)/([\\w.-]+)\\.png");
    private static final Pattern VIDEO = Pattern.compile("/videos/[\\w.-]+\\.mp4");
    /**
     * Group 1 is the attribute and group 2 the predicate, and an optional trailing [] allows
     * array-style names. The lazy \w+? takes the shortest attribute that still leaves _eq, _cont
     * or _in before the bracket, so q[tags_name_in][] gives attribute tags_name and predicate in.
     */
    private static final Pattern PREDICATE = Pattern.compile("q\\[(\\w+?)_(eq|cont|in)\\](\\[\\])?");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    /** The served data file; a test may change it. */
    public final JsonObject data;
    private final byte[] video;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ComicServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Port 0 is only resolved by the bind, so the real port is read back from the server
        // address. baseUrl must exist before data.json is loaded, because the $HOST/ replacement
        // uses it.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Absolute links in the data file are written as $HOST/...; they get this server's address.
        String json = new String(read("data.json"), StandardCharsets.UTF_8).replace("$HOST/", baseUrl);
        // data is read again on every request, so a test's change to it shows in the next
        // response.
        data = JsonParser.parseString(json).getAsJsonObject();
        video = read("wallpaper.mp4");
        // The worker threads are daemons, so they alone do not keep the JVM running. Up to four
        // requests can run at once, all reading the same data object.
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "ComicServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        // A single context at "/" sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 binds a free port.
     */
    public static ComicServer start(int port) throws IOException {
        return new ComicServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API base URL, ending with '/', e.g. http://127.0.0.1:40123/ */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * stop(0) closes at once without waiting for exchanges in progress, and shutdownNow then
     * interrupts the workers.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The optional first argument is the port. The second printed line is the bare port number,
     * for a script to read.
     */
    public static void main(String[] args) throws IOException {
        ComicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ComicServer listening on " + server.getBaseUrl());
        System.out.println(server.getPort());
    }

    /** Reads a file of this folder from the classpath, or else from stubs/server/ (or -Dcomic.server.dir). */
    static byte[] read(String name) throws IOException {
        // A relative resource name resolves against this class's package on the classpath. Only
        // when that yields null is the file system tried, relative to the working directory unless
        // comic.server.dir is set.
        InputStream in = ComicServer.class.getResourceAsStream(name);
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("comic.server.dir", "stubs/server"), name));
        }
        // A missing file has already failed in the FileInputStream constructor. Past that point
        // the stream is closed in finally even when a read throws.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            // A trailing slash is dropped, so /comics/ routes like /comics. The bare root "/"
            // keeps its slash and ends in not found.
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher m;
            // Every method but GET gets 405 before any routing, so a POST to an unknown path also
            // answers 405.
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendJson(exchange, 405, error("method not allowed"));
            } else if (path.equals("/comics")) {
                // Comic lists sort by id ascending unless the query says otherwise, and their
                // entries are summaries without chapters.
                sendJson(exchange, 200, page(data.getAsJsonArray("comics"), params, "id asc", true));
            } else if ((m = COMIC.matcher(path)).matches()) {
                JsonObject comic = findComic(Integer.parseInt(m.group(1)));
                // An id too large for int makes parseInt throw NumberFormatException. Being a
                // RuntimeException, it ends in the 500 reply below rather than 404.
                sendJson(exchange, comic == null ? 404 : 200, comic == null ? error("comic not found") : comicDetail(comic));
            } else if ((m = CHAPTER.matcher(path)).matches()) {
                JsonObject chapter = chapter(findComic(Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)));
                sendJson(exchange, chapter == null ? 404 : 200, chapter == null ? error("chapter not found") : chapter);
            } else if (path.equals("/categories")) {
                // Categories and tags go out exactly as stored, with no filtering or paging.
                sendJson(exchange, 200, data.get("categories"));
            } else if (path.equals("/tags")) {
                sendJson(exchange, 200, data.get("tags"));
            } else if (path.equals("/feature")) {
                sendJson(exchange, 200, featurePage(data.getAsJsonObject("feature")));
            } else if (path.equals("/wallpapers")) {
                // Passing false keeps wallpaper entries whole and makes ads an empty array.
                sendJson(exchange, 200, page(data.getAsJsonArray("wallpapers"), params, "id asc", false));
            } else if (path.equals("/wallpapers/feature")) {
                sendJson(exchange, 200, featurePage(data.getAsJsonObject("wallpaper_feature")));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                // Group 1 only picks the image size, and group 2 the colour. Any kind other than
                // cover and page gets 96x54.
                send(exchange, 200, "image/png", png(m.group(1), m.group(2)));
            } else if (VIDEO.matcher(path).matches()) {
                send(exchange, 200, "video/mp4", video);
            } else {
                sendJson(exchange, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            // Only runtime failures, such as JSON of the wrong shape or number parsing, become a
            // 500 carrying the exception text. An IOException while replying propagates to the
            // HttpServer.
            sendJson(exchange, 500, error(String.valueOf(e)));
        }
    }

    // ---------------------------------------------------------------- queries

    /** Decodes a raw query string into name -> values, keeping repeated names such as q[tags_name_in][]. */
    static Map<String, List<String>> parseQuery(String rawQuery) {
        // A LinkedHashMap keeps parameters in query order. page gathers sort keys by iterating
        // this map, so that order sets sort priority.
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // A pair without '=' is a name with an empty value: "a&b=1" gives a -> [""] and b ->
            // ["1"]. A repeated name appends, so q[x_in][]=1&q[x_in][]=2 gives two values.
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    /**
     * URLDecoder turns + into a space and %XX into characters. A malformed escape makes it throw,
     * and the raw text is then used unchanged.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Maps a Ransack attribute name to the key of the entries in data.json. */
    private static String field(String attribute) {
        // For example, q[tags_name_in] filters on tag_list and a sort of "updated_at desc" orders
        // by long_updated_date. Any other name is used as the data key unchanged.
        switch (attribute) {
            case "tags_name":
                return "tag_list";
            case "updated_date":
            case "updated_at":
                return "long_updated_date";
            default:
                return attribute;
        }
    }

    /**
     * Filters with every q[attr_eq|cont|in] given, sorts by q[sorts] ("name asc", "updated_date
     * desc"; several allowed) and cuts page `page` (1-based) of PAGE_SIZE entries, in the shape
     * {current_page, total_pages, total_count, entries, ads}.
     */
    private JsonObject page(JsonArray all, Map<String, List<String>> params, String defaultSort, boolean comics) {
        // Filtering comes first, so total_count and total_pages count only matching entries.
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : all) {
            if (matches(element.getAsJsonObject(), params)) {
                entries.add(element.getAsJsonObject());
            }
        }
        List<String> sorts = new ArrayList<>();
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            if (param.getKey().equals("q[sorts]") || param.getKey().equals("q[sorts][]")) {
                sorts.addAll(param.getValue());
            }
        }
        // With no sort given, defaultSort applies; both callers pass "id asc".
        if (sorts.isEmpty()) {
            sorts.add(defaultSort);
        }
        Comparator<JsonObject> order = null;
        for (String sort : sorts) {
            // Each sort reads "attribute [asc|desc]", and anything but desc, or no second word,
            // means ascending. A later sort only breaks ties left by earlier ones, through
            // thenComparing.
            String[] parts = sort.trim().split("\\s+");
            final String key = field(parts[0]);
            Comparator<JsonObject> next = (a, b) -> compare(a.get(key), b.get(key));
            if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        // List.sort is stable, so entries that tie on every key keep data.json order.
        entries.sort(order);

        int pageNumber = 1;
        if (params.containsKey("page")) {
            try {
                // Only the first page value counts, and values below 1 are raised to 1. page=abc
                // or an empty page= falls back to 1.
                pageNumber = Math.max(1, Integer.parseInt(params.get("page").get(0)));
            } catch (NumberFormatException ignored) {
                // Like the Rails side, a bad page number means the first page.
            }
        }
        JsonArray pageEntries = new JsonArray();
        // Page n covers indexes from (n-1)*10 up to, but not including, min(size, n*10). With 23
        // matches, page 3 holds entries 20 to 22, and page 4 is empty while current_page still
        // reports 4.
        for (int i = (pageNumber - 1) * PAGE_SIZE; i < Math.min(entries.size(), pageNumber * PAGE_SIZE); i++) {
            pageEntries.add(comics ? comicSummary(entries.get(i)) : entries.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("current_page", pageNumber);
        // Ceiling division: 23 entries give (23+9)/10 = 3 pages, and 0 entries give 0.
        page.addProperty("total_pages", (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page.addProperty("total_count", entries.size());
        page.add("entries", pageEntries);
        // Only comic lists carry the data file's ads.
        page.add("ads", comics ? data.get("ads") : new JsonArray());
        return page;
    }

    /**
     * Parameters that are not predicates, such as page and q[sorts], are skipped. Every predicate
     * with a non-blank value must hold, but within one predicate any value matching any field
     * value is enough.
     */
    private static boolean matches(JsonObject entry, Map<String, List<String>> params) {
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            Matcher m = PREDICATE.matcher(param.getKey());
            if (!m.matches()) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String value : param.getValue()) {
                // A blank value is ignored, as Ransack ignores blank conditions.
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            if (values.isEmpty()) {
                continue;
            }
            // Array fields such as tag_list are matched element by element. A missing or null
            // field yields no values, so the entry fails that predicate.
            JsonElement field = entry.get(field(m.group(1)));
            List<String> fieldValues = new ArrayList<>();
            if (field != null && field.isJsonArray()) {
                for (JsonElement e : field.getAsJsonArray()) {
                    fieldValues.add(e.getAsString());
                }
            } else if (field != null && !field.isJsonNull()) {
                fieldValues.add(field.getAsString());
            }
            boolean found = false;
            for (String fieldValue : fieldValues) {
                for (String value : values) {
                    // cont is a case-insensitive substring test. eq and in both compare whole
                    // values ignoring case, so q[name_eq]=Foo matches "foo".
                    if (m.group(2).equals("cont")
                            ? fieldValue.toLowerCase().contains(value.toLowerCase())
                            : fieldValue.equalsIgnoreCase(value)) {
                        found = true;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        // A missing or null value sorts before a present one: a null a against a present b gives 0
        // - 1 = -1, and two nulls tie.
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        // When a is a number the two compare numerically. Otherwise both are compared as text
        // ignoring case, where "10" sorts before "9".
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareToIgnoreCase(b.getAsString());
    }

    // ---------------------------------------------------------------- comics and chapters

    private JsonObject findComic(int id) {
        // This is a linear scan in data.json order: the first comic with the id wins, and an
        // unknown id gives null.
        for (JsonElement element : data.getAsJsonArray("comics")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The comic as lists show it: every field but the chapters, plus chapters_count and links. */
    private JsonObject comicSummary(JsonObject comic) {
        JsonObject summary = new JsonObject();
        for (Map.Entry<String, JsonElement> field : comic.entrySet()) {
            if (!field.getKey().equals("chapters")) {
                summary.add(field.getKey(), field.getValue());
            }
        }
        int id = comic.get("id").getAsInt();
        // chapters_count comes from the stored chapter array, and track_url points under
        // comic/{id}.
        summary.addProperty("chapters_count", comic.getAsJsonArray("chapters").size());
        summary.addProperty("track_url", baseUrl + "comic/" + id);
        // A cover from data.json is kept. Otherwise a generated image path is used, and the IMAGE
        // route serves it.
        if (!summary.has("cover")) {
            summary.addProperty("cover", baseUrl + "images/cover/comic-" + id + ".png");
        }
        return summary;
    }

    /** The comic with its chapter list (without pages) and itself as its one mirror. */
    private JsonObject comicDetail(JsonObject comic) {
        // Starting from the summary gives the detail chapters_count, track_url and cover as well.
        JsonObject detail = comicSummary(comic);
        JsonArray chapters = new JsonArray();
        for (int i = 0; i < comic.getAsJsonArray("chapters").size(); i++) {
            // Each entry is built by chapter() with its 1-based index. It is then stripped of
            // pages and ad, which only the chapter endpoint returns.
            JsonObject chapter = chapter(comic, i + 1);
            chapter.remove("pages");
            chapter.remove("ad");
            chapters.add(chapter);
        }
        JsonArray mirrors = new JsonArray();
        // The single mirror is the comic's own summary.
        mirrors.add(comicSummary(comic));
        detail.add("chapters", chapters);
        detail.add("mirrors", mirrors);
        return detail;
    }

    /**
     * Chapter `index` (1-based, in data.json's order) of the comic, with its generated pages:
     * {comic_id, index, name, track_url, pages: [{id, index, track_url}], ad}; null when missing.
     */
    private JsonObject chapter(JsonObject comic, int index) {
        // A null comic (an unknown id) and an index outside 1..chapter count both give null, which
        // the caller sends as 404.
        if (comic == null || index < 1 || index > comic.getAsJsonArray("chapters").size()) {
            return null;
        }
        JsonObject source = comic.getAsJsonArray("chapters").get(index - 1).getAsJsonObject();
        int comicId = comic.get("id").getAsInt();
        JsonObject chapter = new JsonObject();
        chapter.addProperty("comic_id", comicId);
        chapter.addProperty("index", index);
        chapter.addProperty("name", source.get("name").getAsString());
        chapter.addProperty("track_url", baseUrl + "comic/" + comicId + "/" + index);
        JsonArray pages = new JsonArray();
        // The data file stores only a page count per chapter. Each page is generated here, with
        // track_url pointing at a generated page image.
        for (int p = 1; p <= source.get("pages").getAsInt(); p++) {
            JsonObject page = new JsonObject();
            // The id combines the three numbers: comic 3, chapter 2, page 5 gives 30000 + 200 + 5
            // = 30205. Ids stay distinct while chapter index and page number are below 100.
            page.addProperty("id", comicId * 10000 + index * 100 + p);
            page.addProperty("index", p);
            page.addProperty("track_url", baseUrl + "images/page/" + comicId + "-" + index + "-" + p + ".png");
            pages.add(page);
        }
        chapter.add("pages", pages);
        JsonArray ads = data.getAsJsonArray("ads");
        // Every chapter carries the data file's first ad, if there is one.
        if (ads.size() > 0) {
            chapter.add("ad", ads.get(0));
        }
        return chapter;
    }

    /** Fills each subject's comic_ids and wallpaper_ids with the entries themselves (as "comics", "wallpapers"). */
    private JsonObject featurePage(JsonObject page) {
        // The deep copy is what gets edited, so removing comic_ids and wallpaper_ids leaves data
        // intact for later requests.
        JsonObject result = page.deepCopy();
        for (String list : new String[]{"subjects", "slideshows", "ad_subjects"}) {
            if (!result.has(list)) {
                continue;
            }
            for (JsonElement element : result.getAsJsonArray(list)) {
                JsonObject subject = element.getAsJsonObject();
                if (subject.has("comic_ids")) {
                    JsonArray comics = new JsonArray();
                    // remove hands back the id array it takes out. Ids with no comic are dropped,
                    // and the rest keep their listed order as summaries.
                    for (JsonElement id : subject.remove("comic_ids").getAsJsonArray()) {
                        JsonObject comic = findComic(id.getAsInt());
                        if (comic != null) {
                            comics.add(comicSummary(comic));
                        }
                    }
                    subject.add("comics", comics);
                }
                if (subject.has("wallpaper_ids")) {
                    JsonArray wallpapers = new JsonArray();
                    for (JsonElement id : subject.remove("wallpaper_ids").getAsJsonArray()) {
                        // Each id scans the whole wallpaper list, and matches are added as stored,
                        // not summarised. An id with no wallpaper adds nothing.
                        for (JsonElement wallpaper : data.getAsJsonArray("wallpapers")) {
                            if (wallpaper.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                                wallpapers.add(wallpaper);
                            }
                        }
                    }
                    subject.add("wallpapers", wallpapers);
                }
            }
        }
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    // ---------------------------------------------------------------- images

    /** A solid PNG whose colour comes from the name; covers 90x120, pages 240x360, others 96x54. */
    static byte[] png(String kind, String name) throws IOException {
        int width = kind.equals("cover") ? 90 : kind.equals("page") ? 240 : 96;
        int height = kind.equals("cover") ? 120 : kind.equals("page") ? 360 : 54;
        // The name's hash is mixed by multiplication. OR-ing 0x404040 sets one bit in each colour
        // byte, so no channel falls below 64.
        int colour = (name.hashCode() * 0x9E3779B1) | 0x404040;
        // Each scanline is a filter-type byte, left at 0, followed by three bytes per pixel. All
        // rows are identical, so one array is written height times.
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (colour >> 16);
            row[2 + x * 3] = (byte) (colour >> 8);
            row[3 + x * 3] = (byte) colour;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // The default Deflater writes the zlib-wrapped stream an IDAT chunk holds. close()
        // finishes that stream and must come before pixels is read.
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Chunks must come in this order: IHDR first, then the image data, then the empty IEND.
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * A chunk is its data length, type, data and a CRC-32 taken over type and data only, not over
     * the length.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        writeInt(out, body.length);
        out.write(typeBytes);
        out.write(body);
        // getValue gives the CRC as an unsigned long, and the cast keeps its low 32 bits for
        // writeInt.
        writeInt(out, (int) crc.getValue());
    }

    /**
     * The value is written big-endian as PNG needs. ByteArrayOutputStream.write(int) keeps only
     * the low eight bits of each shifted value.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ---------------------------------------------------------------- responses

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        // Every caller passes a type and a non-null body. Content-Length is the body's length, and
        // closing the response stream ends the exchange.
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
