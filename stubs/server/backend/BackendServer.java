package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The backend stand-in: an HTTP server on 127.0.0.1 (free port) answering in the envelope Speedy
 * reads, {"code": "A0000", "msg": "ok", "time": seconds, "data": "payload JSON text"}, with its store
 * in memory seeded from the data files beside it; and an embedded Moquette MQTT broker.
 * Each API interface of the program has its handler class, registered here by path.
 */
public final class BackendServer {
    static final Path DATA = Paths.get("stubs/server/backend/data");

    /** In-memory store: seeded documents by name, and what the program sent, by path. */
    public final Map<String, JsonElement> store = new HashMap<>();
    public final Map<String, List<String>> received = new HashMap<>();

    private HttpServer http;
    private com.sun.net.httpserver.HttpsServer https;
    private final Map<String, com.sun.net.httpserver.HttpHandler> contexts = new java.util.LinkedHashMap<>();
    private Server broker;
    private int mqttPort;

    public interface Handler {
        /** Answers one request; body is the form field "data" (or the raw body); returns the payload. */
        Object handle(BackendServer server, String path, String body) throws ApiError;
    }

    public static final class ApiError extends Exception {
        final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public BackendServer start() throws IOException {
        trustTls();
        try (java.util.stream.Stream<Path> files = Files.list(DATA)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString().replace(".json", "");
                store.put(name, JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ApiServiceHandler.register(this);
        LogApiHandler.register(this);
        FeedApiHandler.register(this);
        VideoApiHandler.register(this);
        LoginApiHandler.register(this);
        ApiServiceSettingsHandler.register(this);
        UserApiHandler.register(this);
        GameLoginApiHandler.register(this);
        GameAccountApiHandler.register(this);
        GameRankApiHandler.register(this);
        GameResultApiHandler.register(this);
        GameRoomApiHandler.register(this);
        GameLogoutApiHandler.register(this);
        GrowthApiHandler.register(this);
        ChatRoomApiGrowthHandler.register(this);
        ReportApiHandler.register(this);
        ChatRoomApiHandler.register(this);
        ChatRoomApiGroupsHandler.register(this);
        SquareApiHandler.register(this);
        ApiServicePrivateChatHandler.register(this);
        MQTTReqHandler.register(this);
        ChatRoomApiPrivateChatHandler.register(this);
        ChatRoomApiGroupChatHandler.register(this);
        ApiServiceDeviceHandler.register(this);
        VcApiHandler.register(this);
        ApiServiceBarHandler.register(this);
        GiftApiHandler.register(this);
        ChargeApiHandler.register(this);
        MusicListApiHandler.register(this);
        ApiServiceUgcHandler.register(this);
        ApiServiceStartHandler.register(this);
        ChatRoomApiClipboardHandler.register(this);
        RoomApiHandler.register(this);
        LiveActivityApiHandler.register(this);
        ApiServiceMallHandler.register(this);
        ChatRoomApiMarketHandler.register(this);
        http.start();
        mqttPort = freePort();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(mqttPort));
        props.setProperty("websocket_port", "0");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (broker != null) broker.stopServer();
    }

    /** host:port of the HTTP server, as the program's host settings hold it. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String url() {
        return "http://" + host() + "/";
    }

    /**
     * host:port of the same endpoints over TLS, for the hosts the program always reaches by https
     * (BaseUrl.getCdnUrl()). Its certificate (127.0.0.1, self-signed, made once a run by the JDK's
     * keytool) is the test JVM's trust store, through the standard javax.net.ssl properties.
     */
    public synchronized String tlsHost() throws Exception {
        if (https == null) {
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = Files.newInputStream(TLS_STORE.toPath())) {
                keys.load(in, "backend".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "backend".toCharArray());
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
            contexts.forEach(https::createContext);
            https.start();
        }
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    private static final java.io.File TLS_STORE = new java.io.File("target/backend-tls.p12");

    /**
     * Makes the TLS port's certificate once a run (JDK keytool) and makes it the JVM's trust store,
     * before any HTTP client of the program is built.
     */
    private static synchronized void trustTls() throws IOException {
        if (!TLS_STORE.exists()) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", TLS_STORE.getPath(), "-storepass", "backend", "-keypass", "backend").inheritIO().start();
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", TLS_STORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        contexts.put(path, handler);
        http.createContext(path, handler);
    }

    /** Serves files: the handler gives the bytes under a path below the prefix, or null (404). */
    void files(String prefix, java.util.function.Function<String, byte[]> handler) {
        context("/" + prefix, exchange -> {
            byte[] bytes = handler.apply(exchange.getRequestURI().getPath().substring(prefix.length() + 2));
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (bytes != null) out.write(bytes);
            }
        });
    }

    public int mqttPort() {
        return mqttPort;
    }

    public List<String> received(String path) {
        return received.getOrDefault(path, new ArrayList<>());
    }

    /** Registers an envelope endpoint: the handler's payload goes into "data" as JSON text. */
    void api(String path, Handler handler) {
        context("/" + path, exchange -> {
            String body = readData(exchange);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("time", System.currentTimeMillis() / 1000);
            try {
                Object payload = handler.handle(this, path, body);
                envelope.addProperty("code", "A0000");
                envelope.addProperty("msg", "ok");
                envelope.addProperty("data", payload instanceof String ? (String) payload : new Gson().toJson(payload));
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
            }
            reply(exchange, envelope.toString());
        });
    }

    /** Registers a plain JSON endpoint (no envelope), as the log server answers. */
    void plain(String path, Handler handler) {
        context("/" + path, exchange -> {
            String body = readData(exchange);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            try {
                reply(exchange, new Gson().toJson(handler.handle(this, path, body)));
            } catch (ApiError e) {
                reply(exchange, "{\"code\":\"" + e.code + "\",\"msg\":\"" + e.getMessage() + "\"}");
            }
        });
    }

    private static String readData(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "data".equals(pair.substring(0, eq))) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return "";
        }
        return body;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /** Answers one request from its query and form fields; returns the JSON answer as it is. */
    public interface FieldsHandler {
        Object handle(BackendServer server, Map<String, String> fields) throws ApiError;
    }

    /**
     * Registers an endpoint that reads the query and form fields (a multipart body goes whole into
     * the field "multipart", as ISO-8859-1 text)
     * and answers the handler's object as JSON with no envelope; an ApiError answers HTTP 400.
     */
    void fields(String path, FieldsHandler handler) {
        context("/" + path, exchange -> {
            Map<String, String> fields = new HashMap<>();
            decodeForm(exchange.getRequestURI().getRawQuery(), fields);
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(body, StandardCharsets.UTF_8), fields);
            } else if (type != null && type.startsWith("multipart/")) {
                fields.put("multipart", new String(body, StandardCharsets.ISO_8859_1));
            }
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(new Gson().toJson(fields));
            String json;
            int status = 200;
            try {
                json = new Gson().toJson(handler.handle(this, fields));
            } catch (ApiError e) {
                status = 400;
                json = "{\"code\":\"" + e.code + "\",\"msg\":\"" + e.getMessage() + "\"}";
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static void decodeForm(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
