package network;

import org.json.JSONObject;

/**
 * Answer of a {@link CachedRequester} request, delivered on the main thread. fromCache is true
 * when the request failed and a cached answer stood in for it.
 */
public interface ResponseCallback {
    void onSuccess(JSONObject json, boolean fromCache);

    void onError(Exception e);
}
