/*
 * Stand-in for the shop's web server, which can't be had. It answers the app's Volley form
 * requests (POST https://<any host the app names>/sample/<name>.php) with JSON computed from the
 * request and from stubs/data/shop.json, keeps what the app sends (users, guest stores,
 * verification codes, orders, notices) for the run, and serves the placeholder images and videos
 * in stubs/data/media under /sample/media/. It sends no SMS and no push notification: codes and
 * notices go to its log. For the start command, keepIn(file) keeps its users, orders and notices
 * between runs, as the phone keeps its storage.
 *
 * The app reaches it through a local CONNECT proxy (useAsProxy() sets the JVM's https.proxyHost /
 * https.proxyPort to it), so no URL in the app changes; its TLS certificate is signed by the
 * stand-in CA that the app trusts as R.raw.server2 and names every host the app calls.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {

    /** The folder that holds data/, certs/ and this server: stubs/ of the checkout. */
    public static File stubsDir() {
        File dir = new File("stubs");
        return dir.isDirectory() ? dir : new File(System.getProperty("stubs.dir", "stubs"));
    }

    /** The shop's data for this run (stubs/data/shop.json and what the app sent): tests may change it. */
    public final JSONObject data;
    final File media;
    /** The answer of each path under /sample/: tests may replace one, e.g. with a failing one. */
    public final Map<String, Function<Map<String, String>, Object>> endpoints = new HashMap<>();
    /** What the server would have texted or pushed, and every request, in order: its log. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    final Random random = new Random();
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    /** The data arrays the app adds to, which keepIn(file) keeps. */
    private static final String[] KEPT = {"users", "pending_users", "orders", "notices"};
    private File kept;
    private final java.util.Set<Thread> sending = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private HttpsServer https;
    private ServerSocket proxy;

    private ShopServer(File stubs) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(stubs, "data/shop.json").toPath()),
                StandardCharsets.UTF_8));
        media = new File(stubs, "data/media");
        Endpoints.register(this);
    }

    /** Starts the server and its proxy on free ports of this machine. */
    public static ShopServer start() throws Exception {
        ShopServer server = new ShopServer(stubsDir());
        server.listen(0, 0);
        return server;
    }

    /**
     * Takes the users, pending users, orders and notices from the file if it is there, and writes
     * them into it after every request from now on.
     */
    public ShopServer keepIn(File file) throws IOException, JSONException {
        if (file.isFile()) {
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (String name : KEPT) {
                put(data, name, saved.getJSONArray(name));
            }
        }
        kept = file;
        return this;
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /**
     * Points this JVM's HTTPS (and HTTP) connections at the proxy, through a ProxySelector that
     * reads the same properties. A thread that opens a connection is busy from then until it rests
     * (waits for its next job): connecting, the TLS handshake, the request, the answer and what
     * the thread then makes of it.
     */
    public ShopServer useAsProxy() {
        for (String scheme : new String[] {"https", "http"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxyPort()));
        }
        System.setProperty("http.nonProxyHosts", "");
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String scheme = uri.getScheme();
                if (!scheme.startsWith("http")) {
                    return List.of(Proxy.NO_PROXY);
                }
                sending.add(Thread.currentThread());
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(System.getProperty(scheme + ".proxyHost"),
                        Integer.getInteger(scheme + ".proxyPort"))));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return this;
    }

    public void stop() {
        https.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    void say(String line) {
        log.add(line);
        System.out.println("[shop server] " + line);
    }

    private void listen(int httpsPort, int proxyPort) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(stubsDir(), "certs/server.p12").toPath())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/sample/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool(daemon()));
        https.start();
        proxy = new ServerSocket(proxyPort, 50, local);
        Thread accept = daemon().newThread(this::acceptTunnels);
        accept.start();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "shop-server");
            thread.setDaemon(true);
            return thread;
        };
    }

    /** The CONNECT proxy: every host name the app calls is tunnelled to the one TLS server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon().newThread(() -> tunnel(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String request = readHead(in);
            OutputStream out = c.getOutputStream();
            if (!request.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = daemon().newThread(() -> pipe(upstream, c));
                back.start();
                pipe(c, upstream);
                back.join();
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            head.append((char) b);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** The requests the app has sent and not yet had back: its threads that still send or read, and those answered now. */
    public int busy() {
        sending.removeIf(thread -> thread == Thread.currentThread()
                || java.util.EnumSet.of(Thread.State.WAITING, Thread.State.TIMED_WAITING, Thread.State.TERMINATED).contains(thread.getState()));
        return sending.size() + busy.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sample/".length());
        busy.incrementAndGet();
        try {
            if (path.startsWith("media/")) {
                File file = new File(media, path.substring("media/".length()));
                if (!file.isFile() || !file.getParentFile().equals(media)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String type = Files.probeContentType(file.toPath());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                return;
            }
            Map<String, String> params = form(exchange);
            Function<Map<String, String>, Object> endpoint = endpoints.get(path);
            log.add("request " + path + " " + params);
            if (endpoint == null) {
                say("no such endpoint: " + path);
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Object answer;
            synchronized (this) {
                answer = endpoint.apply(params);
                if (kept != null) {
                    JSONObject saved = new JSONObject();
                    for (String name : KEPT) {
                        put(saved, name, array(name));
                    }
                    Files.write(kept.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            say("error in " + path + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            busy.decrementAndGet();
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String text = body.toString(StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Runs the server alone, for a person or for the start command: prints its proxy port. */
    public static void main(String[] args) throws Exception {
        ShopServer server = start();
        System.out.println("shop server proxy on 127.0.0.1:" + server.proxyPort());
        Thread.currentThread().join();
    }

    // ---- helpers the endpoints share ----

    JSONArray array(String name) {
        JSONArray array = data.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            put(data, name, array);
        }
        return array;
    }

    JSONObject section(String name) {
        JSONObject section = data.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            put(data, name, section);
        }
        return section;
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** The objects of a data array for which the test holds. */
    static List<JSONObject> where(JSONArray array, java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && test.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    static JSONObject first(JSONArray array, String key, String value) {
        List<JSONObject> found = where(array, o -> value != null && value.equals(o.optString(key)));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * One page of a list, as the app asks for it with pagenumber (from 1) and itemcount; puts the
     * total page count under "page" of the answer and returns the page's items.
     */
    static JSONArray page(List<JSONObject> items, Map<String, String> params, JSONObject answer) {
        int size = Math.max(1, parse(params.get("itemcount"), 20));
        int number = Math.max(1, parse(params.get("pagenumber"), 1));
        int pages = (items.size() + size - 1) / size;
        put(answer, "page", String.valueOf(pages));
        JSONArray page = new JSONArray();
        for (int i = (number - 1) * size; i < Math.min(items.size(), number * size); i++) {
            page.put(items.get(i));
        }
        return page;
    }

    static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** True when the search text is empty or found in one of the object's fields. */
    static boolean matches(JSONObject item, String search, String... fields) {
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        String needle = search.trim().toLowerCase();
        for (String field : fields) {
            if (item.optString(field).toLowerCase().contains(needle)) {
                return true;
            }
        }
        return false;
    }

    String newId(String arrayName, String key) {
        int max = 0;
        JSONArray array = array(arrayName);
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, parse(array.optJSONObject(i).optString(key), 0));
        }
        return String.valueOf(max + 1);
    }

    /** A login code in ASCII digits, as an SMS carries it, whatever locale the app set for the JVM. */
    String code() {
        return String.format(java.util.Locale.ROOT, "%05d", random.nextInt(100000));
    }
}
