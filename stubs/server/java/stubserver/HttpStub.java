package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's HTTP servers, which cannot be had here: the API host
 * Constant.HTTP_SERVER_HOST (www.demo.example), the request() hosts of BaseActivity and
 * BaseFragment, the upload hosts and the special/... pages. stubs/hosts maps all their names to
 * 127.0.0.1; this server listens on 127.0.0.1:80 and tells them apart by path (and by Host
 * where a page links to another host). Its state is in {@link Store}.
 *
 * Start it with {@link #start()} (idempotent, shared by test classes) or from the command line:
 * <pre>java -Djdk.net.hosts.file=stubs/hosts -cp ... stubserver.HttpStub [port]</pre>
 */
public class HttpStub {

    public static final int PORT = 80;

    private static final Gson GSON = new Gson();

    private static HttpServer server;

    /** Starts the server on 127.0.0.1:80 unless it already runs. */
    public static synchronized void start() throws IOException {
        start(PORT);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        Store.get();
        HttpServer s = bind(port);
        s.createContext("/", new Dispatcher());
        s.createContext("/info/config", new ConfigHandler());
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    /**
     * Binds 127.0.0.1:port, waiting up to two minutes while another process (another test JVM
     * on a shared machine) holds the port.
     */
    private static HttpServer bind(int port) throws IOException {
        long until = System.currentTimeMillis() + 120_000L;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** Lets another stand-in serve a path of its own (the most specific path wins). */
    public static synchronized void context(String path, HttpHandler handler) throws IOException {
        start();
        server.createContext(path, handler);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("[stubserver] HTTP on 127.0.0.1:" + port + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** One request: its host, path (without the leading slash), parameters and raw body. */
    static class Req {
        final HttpExchange ex;
        final String host;
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        final byte[] body;
        /** True for a form-style call (IMService.stringObjectRequest), false for a JSON-style one. */
        final boolean form;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "www.demo.example" : h.replaceFirst(":\\d+$", "").toLowerCase();
            String raw = ex.getRequestURI().getRawPath();
            // BaseFragment.request puts its host in front of an already absolute URL
            // (SelectedFragment2): the embedded URL's path is the one meant.
            int abs = raw.indexOf("http://") >= 0 ? raw.indexOf("http://") : raw.indexOf("https://");
            if (abs == 1 || abs == 0) {
                String inner = raw.substring(abs);
                int slash = inner.indexOf('/', inner.indexOf("//") + 2);
                raw = slash < 0 ? "/" : inner.substring(slash);
            }
            path = decode(raw).replaceFirst("^/+", "");
            parse(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded");
            if (form) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** Splits on '&' (UrlBuildUtil.login joins with "&&", so empty pieces are skipped). */
        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        String get(String key) {
            return params.get(key);
        }

        long getLong(String key, long def) {
            try {
                return Long.parseLong(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        int getInt(String key, int def) {
            return (int) getLong(key, def);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Sends each request to the API, the upload and file handlers or the pages. */
    static class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                Req req = new Req(ex);
                Object reply = Uploads.handle(req);
                if (reply == null) {
                    reply = Pages.handle(req);
                }
                if (reply == null) {
                    reply = Api.handle(req);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8",
                            ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8));
                } else if (reply instanceof byte[]) {
                    // already sent by the handler
                } else {
                    // Gson leaves out null members, as a reply without the key
                    send(ex, 200, "application/json; charset=utf-8",
                            GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
