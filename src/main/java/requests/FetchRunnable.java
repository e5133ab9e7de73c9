package requests;

import org.json.JSONObject;

import network.CachedRequester;
import network.ResponseCallback;

/**
 * Broadcasts a signed transaction: POSTs body ({"hex": ...}) to /broadcast when run on the
 * requester's executor, and answers on the main thread. kind is 3, the broadcast.
 */
public final class FetchRunnable implements Runnable {
    public final CachedRequester requester;
    public final JSONObject body;
    public final ResponseCallback callback;
    public final int kind;

    public FetchRunnable(CachedRequester requester, JSONObject body, ResponseCallback callback, int kind) {
        this.requester = requester;
        this.body = body;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            JSONObject json = requester.request("POST", "/broadcast", body);
            requester.handler.post(() -> callback.onSuccess(json, false));
        } catch (Exception e) {
            requester.handler.post(() -> callback.onError(e));
        }
    }
}
