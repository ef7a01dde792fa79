// Stand-in for the app's backend: serves config, server list, certificate, black list and ip2loc from data files, stores feedback and reports, and listens on the listed servers' ports in place of the VPN servers.
package backend;

import app.util.StreamCodec;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crypt.CryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests are POSTs whose body is JSON, AES-encrypted (CryptUtils) and then encoded (StreamCodec),
 * with a "pkg" header; answers are a flat BaseBean envelope encoded the same way. GET /util/ip2loc
 * answers plain JSON.
 */
public class StubBackend {

    public static final String DEFAULT_DATA_DIR = "stubs/backend-data";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String baseUrl;
    private final Map<Integer, ServerSocket> listeners = new ConcurrentHashMap<>();

    private final String config;
    private final JSONObject servers;
    private final JSONObject cert;
    private final JSONObject blackList;
    private final JSONObject ip2loc;

    /** Decrypted request bodies, in arrival order. */
    private final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    private final List<JSONObject> pings = new CopyOnWriteArrayList<>();

    /** Loads the data files from dataDir, then listens on 127.0.0.1:port (0 = any free port). */
    public StubBackend(int port, String dataDir) throws IOException {
        Path dir = Paths.get(dataDir);
        config = JSON.parseObject(read(dir, "config.json")).toJSONString();
        servers = JSON.parseObject(read(dir, "servers.json"));
        cert = JSON.parseObject(read(dir, "cert.json"));
        blackList = JSON.parseObject(read(dir, "blacklist.json"));
        ip2loc = JSON.parseObject(read(dir, "ip2loc.json"));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            openListeners(servers.getJSONArray("servers"));
            openListeners(servers.getJSONArray("pro_servers"));
        } catch (IOException e) {
            stop();
            throw e;
        }
        http.start();
    }

    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port, DEFAULT_DATA_DIR);
    }

    public List<JSONObject> getFeedback() {
        return feedback;
    }

    /** Connection reports (/client/useserver). */
    public List<JSONObject> getReports() {
        return reports;
    }

    /** Ping uploads (/client/servers). */
    public List<JSONObject> getPings() {
        return pings;
    }

    /** Closes the listener on this port, so connects to it are refused. */
    public void closePort(int port) {
        ServerSocket socket = listeners.remove(port);
        if (socket != null) closeQuietly(socket);
    }

    public void stop() {
        for (Integer port : listeners.keySet()) closePort(port);
        http.stop(0);
        executor.shutdownNow();
    }

    // --- VPN server stand-ins ---

    private void openListeners(JSONArray list) throws IOException {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            JSONObject server = list.getJSONObject(i);
            openPorts(server.getString("oports"));
            openPorts(server.getString("tports"));
        }
    }

    /** "udp:24311,tcp:24312": udp entries get a TCP listener too, since reachability is tested by a TCP connect. */
    private void openPorts(String ports) throws IOException {
        if (ports == null) return;
        for (String entry : ports.split(",")) {
            String value = entry.substring(entry.indexOf(':') + 1).trim();
            if (value.isEmpty()) continue;
            int port = Integer.parseInt(value);
            if (listeners.containsKey(port)) continue;
            ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            listeners.put(port, socket);
            Thread thread = new Thread(() -> acceptLoop(socket), "stub-vpn-" + port);
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                // accepted and closed at once
            } catch (IOException e) {
                // closed by closePort or stop
            }
        }
    }

    // --- HTTP ---

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/util/ip2loc")) {
                if (!method.equals("GET")) {
                    sendStatus(exchange, 405);
                    return;
                }
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                String country = ip2loc.getJSONObject("addresses").getString(ip);
                JSONObject answer = new JSONObject(true);
                answer.put("country_short", country != null ? country : ip2loc.getString("default"));
                answer.put("ip", ip);
                send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!isKnownPath(path)) {
                sendStatus(exchange, 404);
                return;
            }
            if (!method.equals("POST")) {
                sendStatus(exchange, 405);
                return;
            }
            JSONObject request = decodeRequest(exchange.getRequestBody());
            if (request == null) {
                sendStatus(exchange, 400);
                return;
            }
            // ApiClient sends the body's "pkg" as the header, or the text "null" when the body has none.
            if (request.containsKey("pkg")
                    && !String.valueOf(request.get("pkg")).equals(exchange.getRequestHeaders().getFirst("pkg"))) {
                sendEncrypted(exchange, envelope(403, "pkg header does not match the body"));
                return;
            }
            route(exchange, path, request);
        } catch (RuntimeException e) {
            sendStatus(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private static boolean isKnownPath(String path) {
        switch (path) {
            case "/configInfo":
            case "/vpslist":
            case "/cert":
            case "/pkg/list":
            case "/client/servers":
            case "/client/useserver":
            case "/feedback/add":
                return true;
            default:
                return false;
        }
    }

    private void route(HttpExchange exchange, String path, JSONObject request) throws IOException {
        JSONObject answer;
        switch (path) {
            case "/configInfo":
                answer = envelope(200, "ok");
                answer.put("data", config);
                break;
            case "/vpslist":
                answer = envelope(200, "ok");
                answer.putAll(servers);
                answer.put("cert_url", baseUrl + "/cert");
                break;
            case "/cert":
                if (!request.containsKey("cert_ver")) {
                    answer = envelope(400, "cert_ver missing");
                } else {
                    answer = envelope(200, "ok");
                    answer.putAll(cert);
                }
                break;
            case "/pkg/list":
                answer = envelope(200, "ok");
                answer.putAll(blackList);
                break;
            case "/client/servers":
                answer = store(pings, request, validPings(request));
                break;
            case "/client/useserver":
                answer = store(reports, request, validReport(request));
                break;
            case "/feedback/add":
                if (isBlank(request.getString("email")) || isBlank(request.getString("description"))) {
                    sendStatus(exchange, 400);
                    return;
                }
                answer = store(feedback, request, null);
                break;
            default:
                sendStatus(exchange, 404);
                return;
        }
        sendEncrypted(exchange, answer);
    }

    /** error is null when the request is valid. */
    private static JSONObject store(List<JSONObject> list, JSONObject request, String error) {
        if (error != null) return envelope(400, error);
        list.add(request);
        return envelope(200, "ok");
    }

    private static String validPings(JSONObject request) {
        Object status = request.get("serversStatus");
        if (!(status instanceof JSONArray)) return "serversStatus missing";
        for (Object item : (JSONArray) status) {
            if (!(item instanceof JSONObject)) return "serversStatus entry is no object";
            JSONObject entry = (JSONObject) item;
            if (!entry.containsKey("pingTime") || !entry.containsKey("serverIp") || !entry.containsKey("usage")) {
                return "serversStatus entry needs pingTime, serverIp and usage";
            }
        }
        return null;
    }

    private static String validReport(JSONObject request) {
        Object current = request.get("currentServer");
        if (!(current instanceof JSONObject)) return "currentServer missing";
        JSONObject server = (JSONObject) current;
        if (!server.containsKey("auto") || !server.containsKey("pingTime") || !server.containsKey("serverIp")) {
            return "currentServer needs auto, pingTime and serverIp";
        }
        if (server.containsKey("portsInfo") && !(server.get("portsInfo") instanceof JSONArray)) {
            return "portsInfo is no list";
        }
        if (!request.containsKey("ip")) return "ip missing";
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject envelope(int status, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    /** StreamCodec.decode, then CryptUtils.decryptAESData, then a JSON object; null if any step fails. */
    private static JSONObject decodeRequest(InputStream body) {
        try {
            ByteArrayOutputStream decoded = new ByteArrayOutputStream();
            StreamCodec.decode(body, decoded);
            byte[] plain = CryptUtils.decryptAESData(decoded.toByteArray());
            return JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static void sendEncrypted(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] encrypted = CryptUtils.encryptAESData(answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        StreamCodec.encode(new ByteArrayInputStream(encrypted), encoded);
        send(exchange, 200, encoded.toByteArray());
    }

    private static void sendStatus(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(Path dir, String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void closeQuietly(ServerSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
