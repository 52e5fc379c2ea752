package com.belratix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the game's server: the API host (POST /callName with form parameters, one JSON
 * object back) and the content host (GET /content/[cdn/]path). It
 * answers login with a small fixed world read from a data file, records the change events that
 * applyChanges uploads, keeps wall comments as posted and applies no game rule. Any other call is
 * answered with success (and the world's "messages" text for it, if any). Runs on loopback only.
 *
 * The world file is the system property "stub.world", else stubs/world.json under the working
 * directory; content files come from "stub.content", else stubs/content. In the world, the text
 * {{content}} stands for this server's content URL.
 */
public class GameServer {
    private final String worldText;
    private final File contentDir;
    private final List<String> changeEvents = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> gets = Collections.synchronizedList(new ArrayList<String>());
    /** Replies a test sets: call name → JSON text sent, once each, in place of the usual reply. */
    private final Map<String, List<String>> nextReplies = new HashMap<String, List<String>>();
    /** Wall comments by profile id ("me" = the player), as posted and deleted since start. */
    private final JSONObject walls;
    private HttpServer server;

    public GameServer() throws IOException, JSONException {
        worldText = new String(Files.readAllBytes(new File(System.getProperty("stub.world", "stubs/world.json")).toPath()),
                StandardCharsets.UTF_8);
        walls = new JSONObject(worldText).getJSONObject("walls");
        contentDir = new File(System.getProperty("stub.content", "stubs/content"));
    }

    /** Usage: GameServer [port]; port 0 or none takes any free port. Prints the port. */
    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Game server stand-in on 127.0.0.1:" + port + " (run the app with -DBASE_HOST=127.0.0.1:" + port + ")");
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The change events received so far, each "csv,collectionItemId", in order. */
    public List<String> changeEvents() {
        return new ArrayList<String>(changeEvents);
    }

    /** Answers the next call of that name with this JSON text (after recording it as usual); queued in order. */
    public void replyOnce(String call, String json) {
        synchronized (nextReplies) {
            if (!nextReplies.containsKey(call)) {
                nextReplies.put(call, new ArrayList<String>());
            }
            nextReplies.get(call).add(json);
        }
    }

    /** The paths (with query) of the GET requests received so far, in order. */
    public List<String> gets() {
        return new ArrayList<String>(gets);
    }

    /** The names of the calls received so far, in order. */
    public List<String> calls() {
        return new ArrayList<String>(calls);
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            gets.add(ex.getRequestURI().toString());
        }
        if (path.startsWith("/content/")) {
            serveContent(ex, path.substring("/content/".length()));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String call = path.substring(1);
        calls.add(call);
        Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String contentUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/content/";
        JSONObject live = new JSONObject(worldText.replace("{{content}}", contentUrl));
        JSONObject reply = new JSONObject();
        reply.put("success", true);
        JSONObject userInfo = live.getJSONObject("login").getJSONObject("gameData").getJSONObject("userInfo");
        if (call.equals("login")) {
            reply = live.getJSONObject("login");
            reply.put("success", true);
            userInfo = reply.getJSONObject("gameData").getJSONObject("userInfo");
            userInfo.put("serverTime", System.currentTimeMillis() / 1000);
        } else if (call.equals("applyChanges")) {
            String changes = params.get("changes");
            if (changes != null && changes.length() > 0) {
                Collections.addAll(changeEvents, changes.split(";"));
            }
            // The balances come back as the client sent them: no game rule is applied here.
            for (String key : new String[] { "cash", "favorAmount", "groupSize", "experience" }) {
                reply.put(key, params.containsKey(key) ? Integer.parseInt(params.get(key)) : userInfo.getInt(key));
            }
            reply.put("waterMask", "");
        } else if (call.equals("getAds")) {
            reply.put("ads", live.getJSONObject("login").getJSONObject("gameData").getJSONObject("ads"));
        } else if (call.equals("getWall") || call.equals("postComment")) {
            synchronized (walls) {
                String profileId = params.get("profileId");
                if (walls.optJSONArray(profileId) == null) {
                    walls.put(profileId, new JSONArray());
                }
                if (call.equals("postComment")) {
                    walls.getJSONArray(profileId).put(new JSONObject().put("name", userInfo.getString("name"))
                            .put("fromId", "me").put("message", params.get("message")).put("messageId", "m" + calls.size())
                            .put("createdTime", System.currentTimeMillis() / 1000));
                } else {
                    reply.put("wall", walls.getJSONArray(profileId));
                }
            }
        } else if (call.equals("deleteComment")) {
            synchronized (walls) {
                JSONArray wall = walls.getJSONArray("me");
                for (int i = wall.length() - 1; i >= 0; i--) {
                    if (wall.getJSONObject(i).getString("messageId").equals(params.get("messageId"))) {
                        wall.remove(i);
                    }
                }
            }
        } else if (call.equals("visitFriend")) {
            JSONObject friend = live.getJSONObject("friends").optJSONObject(String.valueOf(params.get("profileId")));
            if (friend == null) {
                reply.put("success", false);
            } else {
                reply.put("gameData", friend);
            }
        }
        if (live.getJSONObject("messages").has(call)) {
            reply.put("message", live.getJSONObject("messages").getString(call));
        }
        String text = reply.toString();
        synchronized (nextReplies) {
            List<String> next = nextReplies.get(call);
            if (next != null && !next.isEmpty()) {
                text = next.remove(0);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A file under the content directory; a leading all-digit segment (the CDN version) is skipped. */
    private void serveContent(HttpExchange ex, String path) throws IOException {
        path = path.replaceFirst("^[0-9]+/", "");
        File file = new File(contentDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
