/*
 * Receives the answer to one of the network-stats requests and passes it to the fragment. The kind
 * set at construction decides which JSON field a success fills: 0 fills status, 1 fills supply,
 * and any other value fills config. A success stores the response, redraws all stat views and
 * counts the request as done. An error only counts the request as done, so the fragment keeps
 * whatever JSON it held before.
 */
package app.wallet;

import network.ResponseCallback;

import org.json.JSONObject;

public final class NetworkStatsCallback implements ResponseCallback {
    public final int kind;
    public final NetworkStatsFragment fragment;

    public NetworkStatsCallback(NetworkStatsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onError(Exception error) {
        // Every kind takes the same step on error, so the pending count still reaches zero and the
        // refresh indicator stops even when a request fails.
        switch (kind) {
            case 0:
                NetworkStatsFragment.onRequestFinished(this.fragment);
                return;
            case 1:
                NetworkStatsFragment.onRequestFinished(this.fragment);
                return;
            default:
                NetworkStatsFragment.onRequestFinished(this.fragment);
                return;
        }
    }

    @Override
    public final void onSuccess(JSONObject res, boolean fromCache) {
        // updateViews runs before onRequestFinished, so new data appears at once even while other
        // requests are still pending.
        switch (kind) {
            case 0:
                this.fragment.statusJson = res;
                NetworkStatsFragment.updateViews(this.fragment);
                NetworkStatsFragment.onRequestFinished(this.fragment);
                return;
            case 1:
                this.fragment.supplyJson = res;
                NetworkStatsFragment.updateViews(this.fragment);
                NetworkStatsFragment.onRequestFinished(this.fragment);
                return;
            default:
                this.fragment.configJson = res;
                NetworkStatsFragment.updateViews(this.fragment);
                NetworkStatsFragment.onRequestFinished(this.fragment);
                return;
        }
    }
}
