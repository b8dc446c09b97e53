package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: an HTTP server on 127.0.0.1 (free port) answering in the envelope Speedy
 * reads, {"code": "A0000", "msg": "ok", "time": seconds, "data": "payload JSON text"}, with its store
 * in memory seeded from the data files beside it; and an embedded Moquette MQTT broker.
 * Each API interface of the program has its handler class, registered here by path.
 * The same endpoints answer over TLS on a second port (the program's upload host is https only),
 * with a self-signed certificate for 127.0.0.1 made at the first start and trusted through the
 * JVM's javax.net.ssl trust store settings.
 */
public final class BackendServer {
    static final Path DATA = Paths.get("stubs/server/backend/data");

    /** In-memory store: seeded documents by name, and what the program sent, by path. */
    public final Map<String, JsonElement> store = new HashMap<>();
    public final Map<String, List<String>> received = new HashMap<>();

    private HttpServer http;
    private HttpsServer https;
    private static SSLContext tls;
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
        try (java.util.stream.Stream<Path> files = Files.list(DATA)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.toString().endsWith(".json")) continue; // the files it serves as they are (splash.png)
                String name = f.getFileName().toString().replace(".json", "");
                store.put(name, JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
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
        TokenApiHandler.register(this);
        ChatRoomApiMarketHandler.register(this);
        EmojiApiHandler.register(this);
        http.start();
        https.start();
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

    /** host:port of the same endpoints over TLS. */
    public String tlsHost() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    public String url() {
        return "http://" + host() + "/";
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

    /** How many MQTT clients the broker holds connected. */
    public int mqttClients() {
        return broker.listConnectedClients().size();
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

    private void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
        https.createContext(path, handler);
    }

    /**
     * The server side of TLS: a key pair and self-signed certificate for 127.0.0.1 made with the
     * JDK's keytool, once per class loader (Robolectric sandbox); the certificate alone goes into the trust store the
     * javax.net.ssl properties name, which the program's default trust manager reads.
     */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            Path dir = Files.createTempDirectory("backend-tls");
            String keys = dir.resolve("keys.p12").toString(), cert = dir.resolve("cert.pem").toString();
            String trust = dir.resolve("trust.p12").toString(), pass = "backend";
            keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", keys, "-storepass", pass);
            keytool("-exportcert", "-rfc", "-alias", "backend", "-keystore", keys, "-storepass", pass, "-file", cert);
            keytool("-importcert", "-noprompt", "-alias", "backend", "-file", cert, "-storetype", "PKCS12",
                    "-keystore", trust, "-storepass", pass);
            try (InputStream in = Files.newInputStream(Paths.get(keys))) {
                java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
                store.load(in, pass.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pass.toCharArray());
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            System.setProperty("javax.net.ssl.trustStore", trust);
            System.setProperty("javax.net.ssl.trustStorePassword", pass);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return tls;
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(java.util.Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static String readData(HttpExchange exchange) throws IOException {
        String body;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // a multipart body's files are kept as they came (one char a byte)
            body = out.toString(type != null && type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        }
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
