// Stand-in for the forum server the app talks to, for the tests and the start command only (not built
// into the app): an HTTP server on this machine keeping a small forum read from a data file
// (stubs/forum.json). It answers the forum config, signs members in and out, tells the member of a
// session, and counts statistics from its data and open sessions, leaving out figures it has no data
// for (guests are not tracked; a forum without members or threads has no figures about them).
package com.wellaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {
    /** The forum: settings, members and threads, as in the data file. */
    public final JSONObject forum;
    /** Open sessions and the member id of each. */
    public final Map<String, Long> sessions = new HashMap<>();
    /** Milliseconds each answer waits, as over a slow network. */
    public volatile long latency;
    private HttpServer http;

    public ForumServer(String dataFile) throws Exception {
        forum = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Serves on the port of this machine's loopback address (0: a free one) and gives the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts a thread of the given number of posts by the member. */
    public synchronized void addThread(String title, String author, int posts) throws Exception {
        JSONArray list = new JSONArray();
        for (int n = 0; n < posts; n++) {
            list.put(new JSONObject().put("author", author).put("text", "Post " + n));
        }
        forum.getJSONArray("threads").put(new JSONObject().put("title", title).put("posts", list));
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        Thread.sleep(latency);
        String query = exchange.getRequestURI().getQuery();
        String session = query != null && query.startsWith("session=") ? query.substring(8) : null;
        JSONObject member = session == null ? null : member("id", sessions.get(session));
        switch (exchange.getRequestURI().getPath()) {
            case "/config":
                reply(exchange, 200, forum.getJSONObject("settings"));
                break;
            case "/signin":
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                member = member("name", body.opt("username"));
                if (member == null || !member.getString("password").equals(body.opt("password"))) {
                    reply(exchange, 403, new JSONObject().put("error", "Wrong user name or password"));
                } else {
                    session = UUID.randomUUID().toString();
                    sessions.put(session, member.getLong("id"));
                    reply(exchange, 200, new JSONObject().put("session", session));
                }
                break;
            case "/user":
                if (member == null) {
                    reply(exchange, 401, new JSONObject().put("error", "Not signed in"));
                } else {
                    reply(exchange, 200, new JSONObject().put("userId", member.getLong("id"))
                            .put("userName", member.getString("name")).put("avatarUrl", member.getString("avatar")));
                }
                break;
            case "/signout":
                read(exchange.getRequestBody());
                if (sessions.remove(session) == null) {
                    reply(exchange, 401, new JSONObject().put("error", "Not signed in"));
                } else {
                    reply(exchange, 200, new JSONObject());
                }
                break;
            case "/statistics":
                reply(exchange, 200, statistics());
                break;
            default:
                reply(exchange, 404, new JSONObject().put("error", "Not found"));
        }
    }

    private JSONObject statistics() throws Exception {
        JSONObject statistics = new JSONObject();
        JSONArray threads = forum.optJSONArray("threads");
        if (threads != null) {
            long posts = 0;
            Set<Object> authors = new HashSet<>();
            for (int t = 0; t < threads.length(); t++) {
                JSONArray thread = threads.getJSONObject(t).getJSONArray("posts");
                posts += thread.length();
                for (int p = 0; p < thread.length(); p++) {
                    authors.add(thread.getJSONObject(p).get("author"));
                }
            }
            statistics.put("totalThreads", threads.length()).put("totalPosts", posts).put("activeMembers", authors.size());
        }
        if (forum.has("members")) {
            statistics.put("totalMembers", forum.getJSONArray("members").length())
                    .put("totalOnline", new HashSet<>(sessions.values()).size());
        }
        return statistics;
    }

    private JSONObject member(String key, Object value) throws Exception {
        JSONArray members = forum.optJSONArray("members");
        for (int m = 0; members != null && value != null && m < members.length(); m++) {
            if (String.valueOf(value).equals(members.getJSONObject(m).optString(key))) {
                return members.getJSONObject(m);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
