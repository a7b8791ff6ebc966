// Stand-in for the servers that can't be had here: the links config, the API keys, the YouTube
// Data API v3 (search and videos) and YouTube's video formats. One HTTP server on loopback answers
// them all, computing each answer from the request and from config.json and videos.json beside
// this file. Point the app at it with the system property vdm.server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer implements HttpHandler {

    private static final String DIR = "stubs/standin/";

    /** The links config and the API keys; a test may change its values while the server runs. */
    public final JSONObject config;
    private final List<JSONObject> videos = new ArrayList<>();
    private HttpServer server;

    public StandInServer() throws IOException, JSONException {
        config = new JSONObject(read("config.json"));
        JSONArray list = new JSONArray(read("videos.json"));
        for (int i = 0; i < list.length(); i++) {
            videos.add(list.getJSONObject(i));
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8);
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/ajax/App/GetLinks")) {
                body = links().toString();
            } else if (path.equals("/api_keys_new.json")) {
                body = new JSONObject().put(config.getString("package"), config.getJSONArray("keys")).toString();
            } else if (path.startsWith("/youtube/v3/") && !hasKey(query.get("key"))) {
                status = 403;
                body = new JSONObject().put("error", new JSONObject().put("code", 403)
                        .put("message", "The request is missing a valid API key.")
                        .put("errors", new JSONArray().put(new JSONObject().put("reason", "keyInvalid")
                                .put("message", "Bad key").put("domain", "usageLimits")))).toString();
            } else if (path.equals("/youtube/v3/search")) {
                body = search(query).toString();
            } else if (path.equals("/youtube/v3/videos")) {
                body = videos(query).toString();
            } else if (path.equals("/watch") && find(query.get("v")) != null) {
                body = formats(find(query.get("v")), base).toString();
            } else {
                status = 404;
                body = "{}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private boolean hasKey(String key) throws JSONException {
        JSONArray keys = config.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            if (keys.getString(i).equals(key)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject find(String id) throws JSONException {
        for (JSONObject video : videos) {
            if (video.getString("id").equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** The links config, read by position: enabled, alert, package, latest version, ad type. */
    private JSONArray links() throws JSONException {
        JSONArray entries = new JSONArray();
        for (String name : new String[]{"enabled", "alert", "package", "version", "adType"}) {
            entries.put(new JSONObject().put("URL", String.valueOf(config.get(name))));
        }
        return new JSONArray().put(new JSONObject().put("ReturnData", entries));
    }

    private JSONObject search(Map<String, String> query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String related = query.get("relatedToVideoId");
        if (related != null) {
            JSONObject video = find(related);
            // Related results are just the ids in the video's own related list in videos.json,
            // unlike YouTube's, which it computes itself; an unknown id gives none.
            JSONArray ids = video == null ? new JSONArray() : video.getJSONArray("related");
            for (int i = 0; i < ids.length(); i++) {
                found.add(find(ids.getString(i)));
            }
        } else {
            String[] terms = query.containsKey("q") ? query.get("q").toLowerCase(Locale.ROOT).split("\\s+") : new String[0];
            for (JSONObject video : videos) {
                boolean match = true;
                for (String term : terms) {
                    // A video matches only if its lowercased title contains every term of q,
                    // unlike YouTube's search, which ranks over more than titles; with no q every
                    // video matches.
                    match &= video.getString("title").toLowerCase(Locale.ROOT).contains(term);
                }
                if (match) {
                    found.add(video);
                }
            }
        }
        sort(found, query.get("order"));
        return page(found, query, "youtube#searchListResponse", true);
    }

    private JSONObject videos(Map<String, String> query) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        if (query.containsKey("id")) {
            for (String id : query.get("id").split(",")) {
                if (find(id) != null) {
                    found.add(find(id));
                }
            }
        } else if ("mostPopular".equals(query.get("chart"))) {
            found.addAll(videos);
            // The chart is every video in videos.json by views, unlike YouTube's mostPopular,
            // which depends on region and category.
            sort(found, "viewCount");
        }
        return page(found, query, "youtube#videoListResponse", false);
    }

    /** Sorts by date, rating or view count, newest or highest first; relevance keeps the order. */
    private static void sort(List<JSONObject> list, final String order) {
        final String field = "date".equals(order) ? "published" : "rating".equals(order) ? "rating"
                : "viewCount".equals(order) ? "views" : null;
        if (field == null) {
            return;
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                return field.equals("published") ? rhs.optString(field).compareTo(lhs.optString(field))
                        : Double.compare(rhs.optDouble(field), lhs.optDouble(field));
            }
        });
    }

    /** One page of items: pageToken is the offset, maxResults the size (5 when not given). */
    private static JSONObject page(List<JSONObject> list, Map<String, String> query, String kind, boolean searchResults)
            throws JSONException {
        // Unlike the Data API, whose page tokens are opaque strings, any decimal number works
        // here, and nextPageToken is simply end as text.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        int end = Math.min(list.size(), start + max);
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            items.put(item(list.get(i), searchResults, query.get("part")));
        }
        JSONObject response = new JSONObject().put("kind", kind).put("items", items)
                .put("pageInfo", new JSONObject().put("totalResults", list.size()).put("resultsPerPage", max));
        if (end < list.size()) {
            response.put("nextPageToken", String.valueOf(end));
        }
        return response;
    }

    private static JSONObject item(JSONObject video, boolean searchResult, String part) throws JSONException {
        String id = video.getString("id");
        JSONObject snippet = new JSONObject().put("publishedAt", video.getString("published"))
                .put("title", video.getString("title")).put("channelTitle", video.getString("channel"))
                .put("thumbnails", new JSONObject().put("default",
                        new JSONObject().put("url", "https://i.ytimg.com/vi/" + id + "/default.jpg")));
        JSONObject item = new JSONObject().put("snippet", snippet);
        if (searchResult) {
            item.put("kind", "youtube#searchResult").put("id", new JSONObject().put("kind", "youtube#video").put("videoId", id));
        } else {
            item.put("kind", "youtube#video").put("id", id);
            if (part != null && part.contains("statistics")) {
                item.put("statistics", new JSONObject().put("viewCount", String.valueOf(video.getLong("views"))));
            }
        }
        return item;
    }

    /** The title and formats of one video, each format with its stream URL on this server. */
    private static JSONObject formats(JSONObject video, String base) throws JSONException {
        JSONArray formats = new JSONArray();
        JSONArray list = video.getJSONArray("formats");
        for (int i = 0; i < list.length(); i++) {
            JSONObject format = new JSONObject(list.getJSONObject(i).toString());
            // Each stream URL points at /videoplayback on this server, whose handler answers that
            // path with 404, not with media as YouTube's stream addresses do.
            formats.put(format.put("url", base + "/videoplayback?v=" + video.getString("id") + "&itag=" + format.getInt("itag")));
        }
        return new JSONObject().put("title", video.getString("title")).put("formats", formats);
    }
}
