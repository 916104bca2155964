// Stand-in for the business backend (https://<talnonor_domain>): a small HTTPS server on 127.0.0.1 that keeps its data in memory.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    public static final int PORT = Integer.getInteger("backend.port", 8443);
    private static Backend running;

    /** What one request brings: the script name (e.g. "app_admin"), the action and every parameter of the URL and the body. */
    public static class Request {
        public String script;
        public String action;
        public String path;
        public String body = "";
        public byte[] raw = new byte[0];
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int getInt(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Answers one script's actions. */
    public interface Script {
        String answer(Request request, Store store) throws Exception;
    }

    private final HttpsServer server;
    private final Store store;
    private final Map<String, Script> scripts = new LinkedHashMap<>();

    private Backend(Store store) throws Exception {
        this.store = store;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        String keystorePath = System.getProperty("server.keystore", "target/server.p12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        Scripts.register(scripts);
    }

    /**
     * Starts the server once for this class loader, with the data of stubs/server/data.json. Each
     * Robolectric sandbox loads its own copy: the one started last takes the ports over.
     */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Object previous = System.getProperties().get("backend.stop");
            if (previous instanceof Runnable) ((Runnable) previous).run();
            Store store = Store.load();
            Data.prepare(store);
            running = new Backend(store);
            running.server.start();
            Sockets.start(store);
            Runnable stop = () -> {
                running.server.stop(0);
                Sockets.shutDown();
            };
            System.getProperties().put("backend.stop", stop);
        }
        return running;
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange exchange) {
        try {
            Request request = new Request();
            request.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            parseParams(query, request.params);
            request.raw = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            boolean binary = type.startsWith("image/") || type.startsWith("application/pdf") || type.startsWith("application/octet-stream");
            request.body = binary ? "" : new String(request.raw, StandardCharsets.UTF_8);
            if (request.body.startsWith("{")) {
                JsonObject json = JsonParser.parseString(request.body).getAsJsonObject();
                for (String key : json.keySet()) {
                    request.params.put(key, json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : json.get(key).toString());
                }
            } else {
                parseParams(request.body, request.params);
            }
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            request.script = name.endsWith(".php") ? name.substring(0, name.length() - 4) : name;
            request.action = request.get("action");
            if (request.path.startsWith("/upload/storage/")) request.script = "storage_upload";
            if (request.path.startsWith("/pyze/")) {
                request.script = "pyze";
                request.action = request.path.substring(6);
            }
            if (request.path.startsWith("/partners/merchants/")) {
                request.script = "merchants";
                request.action = name;
            }
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!header.getValue().isEmpty()) request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            Script script = scripts.get(request.script);
            byte[] file = script == null ? store.file(request.path) : null;
            byte[] answer = null;
            try {
                if (request.path.equals("/checkip")) // the caller's public address, as plain text
                    answer = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
                else if (script != null || file != null)
                    answer = file != null ? file : script.answer(request, store).getBytes(StandardCharsets.UTF_8);
            } finally {
                store.log(request); // once the script has changed the data, so a logged call's changes can be read
            }
            if (answer == null) {
                reply(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file != null ? request.path : request.script, answer));
            reply(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    /** Parses k=v&k=v text; values that don't decode (raw JSON, a lone %) are kept as they came, and a raw JSON value runs on past any & inside it. */
    static void parseParams(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i), amp = text.indexOf('&', i);
            if (amp < 0) amp = text.length();
            if (eq < 0 || eq > amp) {
                if (amp > i) into.put(decode(text.substring(i, amp)), "");
                i = amp + 1;
                continue;
            }
            int end = amp;
            char first = eq + 1 < text.length() ? text.charAt(eq + 1) : ' ';
            if (first == '[' || first == '{') end = jsonEnd(text, eq + 1, amp);
            into.put(decode(text.substring(i, eq)), decode(text.substring(eq + 1, end)));
            i = end + 1;
        }
    }

    /** Where a raw JSON value starting at from ends: its balanced close (outside quotes), else at the first &. */
    private static int jsonEnd(String text, int from, int firstAmp) {
        int depth = 0;
        boolean quoted = false;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') i++;
                else if (c == '"') quoted = false;
            } else if (c == '"') {
                quoted = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0) {
                return i + 1 < text.length() && text.charAt(i + 1) == '&' || i + 1 == text.length() ? i + 1 : firstAmp;
            }
        }
        return firstAmp;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String contentType(String name, byte[] answer) {
        String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".gif", "image/gif"}, {".svg", "image/svg+xml"},
                {".pdf", "application/pdf"}, {"MobileShopTerms", "text/html"}, {"verify_sale", "text/html"}};
        for (String[] type : types) if (name.endsWith(type[0])) return type[1];
        return answer.length > 0 && (answer[0] == '{' || answer[0] == '[') ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws Exception {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on https://127.0.0.1:" + PORT);
    }
}
