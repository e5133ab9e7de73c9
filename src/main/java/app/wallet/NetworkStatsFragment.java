/*
 * Shows node status, coin supply and chain settings on a pull-to-refresh screen. onViewCreated
 * binds the views and calls loadData. loadData sends three GET requests, one each for status,
 * supply and config. Each is answered by a NetworkStatsCallback that stores its JSON in one of the
 * three fields, calls updateViews and then onRequestFinished. pendingRequests is the shared
 * counter: loadData sets it to 3, each finished request lowers it whether it succeeded or failed,
 * and the refresh indicator stops once it is at or below zero.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import client.ApiClient;
import util.Formatter;
import common.RefreshListener;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public final class NetworkStatsFragment extends Fragment {
    public TextView blocksText;
    public TextView connectionsText;
    public ApiClient apiClient;
    /**
     * The JSON fields start empty rather than null, so updateViews can run before any response
     * arrives and fall back to its opt defaults.
     */
    public JSONObject supplyJson = new JSONObject();
    public JSONObject configJson = new JSONObject();
    public SwipeRefreshLayout refreshLayout;
    public TextView hashrateText;
    public TextView mempoolText;
    public JSONObject statusJson = new JSONObject();
    /**
     * Set to 3 by loadData and lowered by one for each finished request.
     */
    public int pendingRequests;
    public TextView infoText;

    // Stops the refresh indicator once all outstanding requests are done
    public static void onRequestFinished(NetworkStatsFragment statsFragment) {
        // The check is <= 0 rather than == 0, so callbacks beyond the third, which push the count
        // below zero, still leave the indicator off.
        int remaining = statsFragment.pendingRequests - 1;
        statsFragment.pendingRequests = remaining;
        if (remaining <= 0) {
            statsFragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds every view from all three JSON objects on each call, so a field whose response has
     * not arrived shows its default, such as 0 or "—".
     */
    public static void updateViews(NetworkStatsFragment statsFragment) {
        // Groups digits by the current locale, e.g. 1234567 blocks show as 1,234,567 under an
        // English locale.
        NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.getDefault());

        statsFragment.blocksText.setText(integerFormat.format(statsFragment.statusJson.optLong("blocks", 0L)));
        statsFragment.connectionsText.setText(String.valueOf(statsFragment.statusJson.optInt("connections", 0)));
        statsFragment.hashrateText.setText(Formatter.formatHashrate(statsFragment.statusJson.optDouble("networkhashps", 0.0)));
        statsFragment.mempoolText.setText(String.valueOf(statsFragment.statusJson.optInt("mempool_size", 0)));

        StringBuilder sb = new StringBuilder();
        sb.append(statsFragment.getString(2131886116)).append(": ").append(statsFragment.statusJson.optString("bestblockhash", "—")).append("\n");
        sb.append(statsFragment.getString(2131886146)).append(": ").append(Formatter.formatFixed(statsFragment.statusJson.optDouble("difficulty", 0.0), 6)).append("\n");
        sb.append(statsFragment.getString(2131886143)).append(": ").append(statsFragment.statusJson.optString("subversion", "—")).append("\n");
        sb.append(statsFragment.getString(2131886331)).append(": ").append(statsFragment.statusJson.optInt("protocolversion", 0)).append("\n");
        // verificationprogress is a fraction and is scaled to a percentage before formatting, e.g.
        // 0.9975 becomes 99.75, passed with 5 as the digit count.
        sb.append(statsFragment.getString(2131886355)).append(": ").append(Formatter.formatFixed(statsFragment.statusJson.optDouble("verificationprogress", 0.0) * 100.0, 5)).append("%\n");
        // Ends with a blank line, which separates the node facts above from the supply and config
        // lines below.
        sb.append(statsFragment.getString(2131886175)).append(": ").append(statsFragment.statusJson.optBoolean("initialblockdownload", false) ? "YES" : "NO").append("\n\n");
        // Supply values come from supplyJson; total_issued and circulating_matured default to 0
        // until /supply answers.
        sb.append(statsFragment.getString(2131886354)).append(": ").append(Formatter.formatAmount(statsFragment.supplyJson.optDouble("total_issued", 0.0))).append(" VMESH\n");
        sb.append(statsFragment.getString(2131886233)).append(": ").append(Formatter.formatAmount(statsFragment.supplyJson.optDouble("circulating_matured", 0.0))).append(" VMESH\n");
        // The config lines fall back to 120, 100 and 25 when configJson lacks a key, for example
        // before /config answers or after it fails.
        sb.append(statsFragment.getString(2131886356)).append(": ").append(statsFragment.configJson.optInt("target_spacing", 120)).append(" s\n");
        sb.append(statsFragment.getString(2131886138)).append(": ").append(statsFragment.configJson.optInt("coinbase_maturity", 100)).append(" blocks\n");
        sb.append(statsFragment.getString(2131886179)).append(": ").append(Formatter.formatAmount(statsFragment.configJson.optDouble("initial_subsidy", 25.0))).append(" VMESH");

        statsFragment.infoText.setText(sb.toString());
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        this.apiClient = new ApiClient(this.requireContext(), 13);
        this.refreshLayout = v.findViewById(2131296718);
        this.blocksText = v.findViewById(2131296468);
        this.connectionsText = v.findViewById(2131296621);
        this.hashrateText = v.findViewById(2131296466);
        this.mempoolText = v.findViewById(2131296533);
        this.infoText = v.findViewById(2131296404);
        // Only one color resource is given, so the refresh spinner uses a single color.
        this.refreshLayout.setColorSchemeResources(2131100423);
        this.refreshLayout.setOnRefreshListener(new RefreshListener(6, this));
        // Runs after every view is bound, because the callbacks it triggers write into those
        // views.
        this.loadData();
    }

    public final void loadData() {
        this.refreshLayout.setRefreshing(true);
        // Set to the number of requests sent below, and before any of them starts, so each
        // callback counts down from 3 even if one answers straight away.
        this.pendingRequests = 3;
        this.apiClient.requester.get("/status", 21600000L, new NetworkStatsCallback(this, 0));
        this.apiClient.requester.get("/supply", 43200000L, new NetworkStatsCallback(this, 1));
        this.apiClient.requester.get("/config", 604800000L, new NetworkStatsCallback(this, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(2131492914, group, false);
    }
}
