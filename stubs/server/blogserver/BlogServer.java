// Stand-in for the blog's servers, which can't be reached from here: one small program that
// serves, from a JSON file of posts, the JSON API that WSRequest calls (get_posts,
// get_category_posts, get_search_results, get_post) and the SOAP token service at BlogsWS.asmx
// (InserAndroidtDeviceToken, DeleteAndroidDeviceToken), keeping tokens per blogId and printing
// them as they change. The app reaches it through the JVM's http.proxyHost and http.proxyPort, so
// WSRequest's addresses stay as written.
package blogserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogServer {
    public static final File SAMPLE_POSTS = new File("stubs/server/posts.json");

    private final HttpServer httpServer;
    private final List<JSONObject> posts = new ArrayList<JSONObject>();
    private final Map<String, Set<String>> tokensByBlog = new TreeMap<String, Set<String>>();

    public BlogServer(File postsFile, int port) throws IOException, JSONException {
        JSONArray array = new JSONObject(new String(Files.readAllBytes(postsFile.toPath()), "UTF-8"))
                .getJSONArray("posts");
        for (int i = 0; i < array.length(); i++) {
            posts.add(array.getJSONObject(i));
        }
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().endsWith("BlogsWS.asmx")) {
                    soap(exchange);
                } else {
                    json(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        httpServer.start();
    }

    /** Starts on a free port of 127.0.0.1 and points this JVM's HTTP proxy at it. */
    public static BlogServer startAsProxy(File postsFile) throws IOException, JSONException {
        BlogServer server = new BlogServer(postsFile, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public synchronized Set<String> getTokens(String blogId) {
        Set<String> tokens = tokensByBlog.get(blogId);
        return tokens == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tokens);
    }

    private void json(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (path.endsWith("/get_post/")) {
            for (JSONObject post : posts) {
                if (String.valueOf(post.getInt("id")).equals(query.get("id"))) {
                    send(exchange, 200, "application/json", new JSONObject().put("status", "ok").put("post", post).toString());
                    return;
                }
            }
            send(exchange, 404, "application/json", "{\"status\":\"error\",\"error\":\"Not found.\"}");
            return;
        } else if (path.endsWith("/get_posts/")) {
            found.addAll(posts);
        } else if (path.endsWith("/get_category_posts/")) {
            for (JSONObject post : posts) {
                if (post.getJSONArray("categories").toString().contains("\"" + query.get("category_slug") + "\"")) {
                    found.add(post);
                }
            }
        } else if (path.endsWith("/get_search_results/")) {
            String search = String.valueOf(query.get("search")).toLowerCase(Locale.ROOT);
            for (JSONObject post : posts) {
                if ((post.getString("title") + " " + post.getString("content")).toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(post);
                }
            }
        } else {
            send(exchange, 404, "application/json", "{\"status\":\"error\",\"error\":\"Unknown method.\"}");
            return;
        }
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 10;
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray pagePosts = new JSONArray();
        for (int i = (page - 1) * count; i >= 0 && i < found.size() && i < page * count; i++) {
            pagePosts.put(found.get(i));
        }
        send(exchange, 200, "application/json", new JSONObject().put("status", "ok")
                .put("count", pagePosts.length()).put("count_total", found.size()).put("posts", pagePosts).toString());
    }

    private void soap(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String token = element(body, "deviceToken");
        String blogId = element(body, "blogId");
        boolean result;
        synchronized (this) {
            Set<String> tokens = tokensByBlog.get(blogId);
            if (tokens == null) {
                tokens = new LinkedHashSet<String>();
                tokensByBlog.put(blogId, tokens);
            }
            if (method.equals("InserAndroidtDeviceToken")) {
                result = tokens.add(token);
            } else if (method.equals("DeleteAndroidDeviceToken")) {
                result = tokens.remove(token);
            } else {
                // An ASP.NET web service answers an unknown SOAPAction with HTTP 500 and a
                // soap:Fault, but this stub sends a bare error element instead.
                send(exchange, 500, "text/xml", "<error>Unknown SOAP action " + action + "</error>");
                return;
            }
            System.out.println("[blog server] " + method + " blogId=" + blogId + " token=" + token + " -> tokens " + tokens);
        }
        send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + "(\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
