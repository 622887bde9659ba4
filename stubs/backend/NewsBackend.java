// Stand-in for the app's news backend (https://api.newsdesk.example/), which can't be had here: a
// small HTTP server on loopback that answers the /v3 calls of ArticleService, MetadataService and
// ReadingListService from a data file of articles (stubs/backend/articles.json unless the system
// property backend.data names another). Articles marked "top_story" make the top list.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class NewsBackend {

    static final int PAGE_SIZE = 10;

    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<Integer, Integer> reads = new HashMap<>();
    private final Map<Integer, Integer> shares = new HashMap<>();
    private final Map<String, Set<Integer>> saved = new HashMap<>();
    private final HttpServer server;

    public NewsBackend(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            for (JsonElement article : new Gson().fromJson(reader, JsonArray.class)) {
                articles.add(article.getAsJsonObject());
            }
        }
        articles.sort(Comparator.comparingLong((JsonObject a) -> a.get("created_at").getAsLong()).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/", this::handle);
        server.start();
    }

    public static NewsBackend start() throws IOException {
        return new NewsBackend(System.getProperty("backend.data", "stubs/backend/articles.json"));
    }

    /** The base URL the app's services take, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring("/v3/".length()).split("/");
        String method = exchange.getRequestMethod();
        String user = exchange.getRequestHeaders().getFirst("x-user-uuid");
        Object body;
        try {
            body = route(method, path, user);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The response body, or null for 404. */
    private Object route(String method, String[] path, String user) {
        switch (method + " " + path[0]) {
            case "GET top":
                return filter(a -> a.has("top_story") && a.get("top_story").getAsBoolean());
            case "GET latest":
                return page(articles, Integer.parseInt(path[1]));
            case "GET section":
                String slug = URLDecoder.decode(path[1], StandardCharsets.UTF_8);
                String part = slug.substring(slug.lastIndexOf('/') + 1);
                return page(filter(a -> inSection(a, part)), Integer.parseInt(path[2]));
            case "GET trending":
                List<JsonObject> trending = new ArrayList<>(articles);
                trending.sort(Comparator.comparingInt((JsonObject a) -> -reads.getOrDefault(id(a), 0)));
                return trending;
            case "GET article":
                return find(Integer.parseInt(path[1]));
            case "GET read":
                return count(reads, Integer.parseInt(path[1]));
            case "GET share":
                return count(shares, Integer.parseInt(path[1]));
            case "GET saved":
                Set<Integer> ids = saved.getOrDefault(user, new LinkedHashSet<>());
                return filter(a -> ids.contains(id(a)));
            case "POST saved":
                int id = Integer.parseInt(path[1]);
                if (find(id) == null) {
                    return null;
                }
                saved.computeIfAbsent(user, u -> new LinkedHashSet<>()).add(id);
                return new JsonObject();
            case "DELETE saved":
                return saved.getOrDefault(user, new LinkedHashSet<>()).remove(Integer.parseInt(path[1])) ? new JsonObject() : null;
            default:
                return null;
        }
    }

    private static boolean inSection(JsonObject article, String section) {
        if (section.equals(string(article, "section_slug")) || section.equals(string(article, "parent_section_slug"))) {
            return true;
        }
        return article.has("section_list") && article.getAsJsonArray("section_list").contains(new JsonPrimitive(section));
    }

    private static String string(JsonObject article, String key) {
        return article.has(key) && !article.get(key).isJsonNull() ? article.get(key).getAsString() : null;
    }

    private static int id(JsonObject article) {
        return article.get("id").getAsInt();
    }

    private List<JsonObject> filter(Predicate<JsonObject> predicate) {
        return articles.stream().filter(predicate).collect(Collectors.toList());
    }

    private static List<JsonObject> page(List<JsonObject> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private JsonObject find(int id) {
        return articles.stream().filter(a -> id(a) == id).findFirst().orElse(null);
    }

    private JsonObject count(Map<Integer, Integer> counts, int id) {
        if (find(id) == null) {
            return null;
        }
        counts.merge(id, 1, Integer::sum);
        return new JsonObject();
    }
}
