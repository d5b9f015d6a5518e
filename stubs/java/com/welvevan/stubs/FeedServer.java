/*
 * Stand-in for the news site's WordPress REST feed server (http://www.newsportal.example/wp-json/...).
 * It serves the posts routes that the app's feed URLs name from the data file stubs/posts.json.
 * Runs reach it through the JVM's http.proxyHost/http.proxyPort, so each request line holds the
 * site's absolute URL and routing goes by its path.
 */
package com.welvevan.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedServer {
    private static final String POSTS_PATH = "/wp-json/wp/v2/posts";
    private static final String DEFAULT_DATA_FILE = "stubs/posts.json";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    /**
     * Newest first by "date", as WordPress orders them.
     */
    private final List<JsonObject> posts;

    private FeedServer(HttpServer server, List<JsonObject> posts) {
        this.server = server;
        this.posts = posts;
    }

    /**
     * Starts on the loopback address with the posts of stubs/posts.json, relative to the working
     * directory. Port 0 picks a free port; getPort tells which.
     */
    public static FeedServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_DATA_FILE));
    }

    public static FeedServer start(int port, Path dataFile) throws IOException {
        List<JsonObject> posts = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            for (JsonElement post : new Gson().fromJson(reader, JsonArray.class)) {
                posts.add(post.getAsJsonObject());
            }
        }
        posts.sort(Comparator.comparing((JsonObject post) -> post.get("date").getAsString()).reversed());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FeedServer feedServer = new FeedServer(server, posts);
        server.createContext("/", feedServer::handle);
        server.start();
        return feedServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonElement body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 404;
            body = error("rest_no_route", "No route was found matching the URL and request method.");
        } else if (path.equals(POSTS_PATH)) {
            body = listPosts(parseQuery(exchange.getRequestURI().getRawQuery()));
        } else if (path.startsWith(POSTS_PATH + "/")) {
            body = findPost(path.substring(POSTS_PATH.length() + 1));
            if (body == null) {
                status = 404;
                body = error("rest_post_invalid_id", "Invalid post ID.");
            }
        } else {
            status = 404;
            body = error("rest_no_route", "No route was found matching the URL and request method.");
        }

        // No charset in the content type: the app reads the body as ISO-8859-1 and re-decodes it
        // as UTF-8.
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * categories (one id), search (case-insensitive, in title or content) and per_page (default
     * 10). Other parameters, such as _embed, change nothing: every post carries "_embedded".
     */
    private JsonArray listPosts(Map<String, String> query) {
        String category = query.get("categories");
        String search = query.get("search");
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 10;

        JsonArray result = new JsonArray();
        for (JsonObject post : posts) {
            if (result.size() >= perPage)
                break;
            if (category != null && !post.getAsJsonArray("categories").contains(new JsonPrimitive(Integer.parseInt(category))))
                continue;
            if (search != null && !matches(post, search))
                continue;
            result.add(post);
        }
        return result;
    }

    private static boolean matches(JsonObject post, String search) {
        String term = search.toLowerCase(Locale.ROOT);
        String title = post.getAsJsonObject("title").get("rendered").getAsString();
        String content = post.getAsJsonObject("content").get("rendered").getAsString();
        return title.toLowerCase(Locale.ROOT).contains(term) || content.toLowerCase(Locale.ROOT).contains(term);
    }

    private JsonObject findPost(String id) {
        for (JsonObject post : posts) {
            if (post.get("id").getAsString().equals(id))
                return post;
        }
        return null;
    }

    private static JsonObject error(String code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("status", 404);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("data", data);
        return error;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(name, value);
        }
        return query;
    }

    /**
     * Starts the server by hand: args[0] is the port (default 8089).
     */
    public static void main(String[] args) throws IOException {
        FeedServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Feed server on port " + server.getPort());
    }
}
