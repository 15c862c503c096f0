// Stand-in for the app's backend (a stub, named in the README): one HTTP server on loopback that answers every request the app makes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: routes "api/..." paths to {@link Backend}, reads Volley form posts and Retrofit
 * JSON bodies, and writes JSON replies (always HTTP 200, so that the app parses the error
 * fields) or raw file and picture bytes (404 when there is none).
 * Start by hand with {@link #main} (port in args[0], default 8089), or in-process with
 * {@code new StubServer(port).start()} and {@link #stop()}.
 */
public class StubServer {

    private final int port;
    private final Backend backend;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port) {
        this.port = port;
        this.backend = new Backend(dataDir());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("Stub server on http://localhost:" + port + "/ (data " + dataDir().getAbsolutePath() + ")");
    }

    /** The data directory: system property "osmessenger.server.data", else stubs/server/data under the working dir, else ./data. */
    static File dataDir() {
        String p = System.getProperty("osmessenger.server.data");
        if (p != null) return new File(p);
        File f = new File("stubs/server/data");
        return f.isDirectory() ? f : new File("data");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/")) path = path.substring(1);
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                Backend.Blob blob = get(path);
                if (blob == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + blob.name + "\"");
                    send(ex, 200, blob.type, blob.bytes);
                }
                return;
            }
            JsonObject reply;
            switch (path) {
                case "api/contacts/sync":
                    reply = backend.syncContacts(ex.getRequestHeaders().getFirst("accessToken"), json(body));
                    break;
                case "api/forward/group":
                    reply = backend.forward(true, json(body));
                    break;
                case "api/forward/personal":
                    reply = backend.forward(false, json(body));
                    break;
                default:
                    Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                    reply = backend.post(path, p, ip);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** GET api/personal|group/file/ID, api/personal|group/picture/ID and api/update/NAME. */
    private Backend.Blob get(String path) {
        String[] s = path.split("/");
        if (s.length == 3 && "api".equals(s[0]) && "update".equals(s[1])) return backend.update(s[2]);
        if (s.length != 4 || !"api".equals(s[0])) return null;
        boolean group = "group".equals(s[1]);
        if (!group && !"personal".equals(s[1])) return null;
        if ("file".equals(s[2])) return backend.file(group, s[3]);
        if ("picture".equals(s[2])) return backend.picture(group, s[3]);
        return null;
    }

    private static JsonElement json(byte[] body) {
        try {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
