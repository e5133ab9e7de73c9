package network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * JSON requests against the explorer API. Requests run on executor and answer on the main
 * thread. Fresh answers are kept in memory per URL, so a failed request can fall back to one
 * that is younger than its ttl; a ttl of -1 neither stores nor reads the cache.
 */
public final class CachedRequester {
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    public final String baseUrl;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public CachedRequester(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void get(String path, long ttlMillis, ResponseCallback callback) {
        executor.execute(() -> {
            String url = baseUrl + path;
            try {
                JSONObject json = request("GET", path, null);
                if (ttlMillis != -1L) CACHE.put(url, new Object[]{System.currentTimeMillis(), json});
                handler.post(() -> callback.onSuccess(json, false));
            } catch (Exception e) {
                Object[] cached = ttlMillis == -1L ? null : CACHE.get(url);
                if (cached != null && System.currentTimeMillis() - (Long) cached[0] < ttlMillis) {
                    handler.post(() -> callback.onSuccess((JSONObject) cached[1], true));
                } else {
                    handler.post(() -> callback.onError(e));
                }
            }
        });
    }

    /**
     * Runs on the calling thread. A non-2xx answer throws with the server's "error" field as its
     * message, or the HTTP status when there is none.
     */
    public final JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Accept", "application/json");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            String text = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (code < 200 || code > 299) {
                String error = "";
                try {
                    error = new JSONObject(text).optString("error", "");
                } catch (Exception ignored) {
                }
                throw new IOException(error.isEmpty() ? "HTTP " + code : error);
            }
            return new JSONObject(text);
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) >= 0) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
