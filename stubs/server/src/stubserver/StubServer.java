// Stand-in for the app's own PHP backend (functions.php, schoolfunctions.php, timelinefunction.php, ...):
// a small in-memory HTTP server that answers the app's form posts from state seeded by seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Answers one route; the returned text is the reply body. */
    public interface Handler {
        String handle(Request r) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService executor;
    private LiveSocket live;

    private StubServer(String seedPath) throws IOException {
        store = new Store(seedPath);
        // Route groups: one line per group class.
        AccountRoutes.register(this);
        GroupRoutes.register(this);
        PocketMoneyRoutes.register(this);
        NoteRoutes.register(this);
        OfflineRoutes.register(this);
        MessageRoutes.register(this);
        ProfileRoutes.register(this);
        TimelineRoutes.register(this);
        ChannelRoutes.register(this);
        LanguageRoutes.register(this);
        AssignmentRoutes.register(this);
        MembershipRoutes.register(this);
        PostRoutes.register(this);
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        StubServer s = new StubServer(seedPath);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        try {
            s.live = new LiveSocket(s.store, s.port() + 1); // the live-class socket: HTTP port + 1
        } catch (BindException e) {
            s.stop();
            if (port != 0) throw e;
            return start(0, seedPath); // a free HTTP port whose next port is taken: pick again
        }
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StubServer s = start(port, seed);
        System.out.println("Stub server on http://127.0.0.1:" + s.port() + "/");
    }

    /** Adds a route; key is "<file>.php?<action>", e.g. "functions.php?login". */
    public void route(String key, Handler h) {
        routes.put(key, h);
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            if (live != null) live.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
            } else {
                serveRoute(ex, path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            reply(ex, 500, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveRoute(HttpExchange ex, String file) throws Exception {
        Map<String, String> query = Request.parseForm(ex.getRequestURI().getRawQuery());
        String action = query.isEmpty() ? "" : query.keySet().iterator().next();
        Handler h = routes.get(file + "?" + action);
        if (h == null) {
            text(ex, 404, "Not found: " + file + "?" + action);
            return;
        }
        query.remove(action);
        Request r = new Request(query, ex.getRequestHeaders().getFirst("Content-Type"),
                readAll(ex.getRequestBody()));
        String answer;
        synchronized (store) {
            for (Request.Upload u : r.files().values()) {
                store.putUpload(u.fileName, u.bytes);
            }
            answer = h.handle(r);
        }
        text(ex, 200, answer == null ? "" : answer);
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.upload(name);
        }
        if (bytes == null) {
            text(ex, 404, "No such upload: " + name);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        reply(ex, 200, type != null ? type : "application/octet-stream", bytes);
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
