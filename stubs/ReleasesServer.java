package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the GitHub releases API that ReleaseCheckWorker polls, on 127.0.0.1. GET
 * /repos/OWNER/REPO/releases answers a JSON array with the newest release ({"tag_name": ...}) of
 * that repository, an empty array when it has no release, 404 for a repository it doesn't know, or
 * the status set with setStatus.
 *
 * The worker keeps its https://api.github.com URLs: redirectGithubTo(port) installs, once per JVM,
 * a URL stream handler factory whose "https" handler sends requests for api.github.com to
 * http://127.0.0.1:port and hands every other https URL to the JDK's own handler. Robolectric runs
 * each sandbox in its own class loader, so a static field would not say whether another sandbox
 * installed the factory already (a second install throws): the flag and the port are system
 * properties, which all sandboxes share.
 */
public final class ReleasesServer {
    static final Pattern RELEASES = Pattern.compile("/repos/([^/]+/[^/]+)/releases");

    /** "owner/repo" to its newest tag; a null tag means the repository has no release. */
    final Map<String, String> releases = Collections.synchronizedMap(new HashMap<>());
    volatile int status = 200;
    HttpServer server;

    public void setRelease(String repo, String tag) {
        releases.put(repo, tag);
    }

    /** Answers every request with this status (200 serves the data again). */
    public void setStatus(int status) {
        this.status = status;
    }

    public ReleasesServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        int code = status;
        Object body;
        Matcher m = RELEASES.matcher(ex.getRequestURI().getPath());
        try {
            if (code != 200) {
                body = new JSONObject().put("message", "Server Error");
            } else if (!m.matches() || !releases.containsKey(m.group(1))) {
                code = 404;
                body = new JSONObject().put("message", "Not Found");
            } else {
                String tag = releases.get(m.group(1));
                body = tag == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("tag_name", tag).put("name", tag));
            }
        } catch (Exception e) {
            code = 500;
            body = "{}";
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Sends https://api.github.com/... to http://127.0.0.1:port/... from now on (see above). */
    public static synchronized void redirectGithubTo(int port) throws IOException {
        System.setProperty("stubs.github.port", String.valueOf(port));
        if (System.getProperty("stubs.github.redirect") != null) return;
        // Made before the factory exists, so it holds the JDK's https handler; URLs built on it
        // as context inherit that handler.
        URL jdkHttps = new URL("https://api.github.com/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equalsIgnoreCase(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if ("api.github.com".equalsIgnoreCase(u.getHost())) {
                    return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty("stubs.github.port")), u.getFile()).openConnection();
                }
                return new URL(jdkHttps, u.toExternalForm()).openConnection();
            }
        });
        System.setProperty("stubs.github.redirect", "installed");
    }
}
