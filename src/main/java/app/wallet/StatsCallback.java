/*
 * Feeds StatsFragment's three requests into its views, with mode picking the handler: 0 writes
 * network stats, 1 writes supply figures, and any other mode fills the block list. Each success
 * ORs fromCache into dataLoaded. The stats and block handlers call refreshStatus, so the chip and
 * time reflect whichever of them answered last, and the spinner stops at the first of them to
 * answer.
 */
package app.wallet;

import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import model.BlockParser;
import network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

// ════════════════════════════════════════════════════════════
//  Netzwerkstatistiken (Bloecke + Supply) mit Ladeindikator
// ════════════════════════════════════════════════════════════
public final class StatsCallback implements ResponseCallback {
    public final int mode;

    public StatsCallback(StatsFragment  fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final StatsFragment fragment;

    @Override
    public final void onSuccess(JSONObject json, boolean fromCache) {
        switch (mode) {
            case 0: {
                // dataLoaded stays true for the rest of the round once any response came from
                // cache; loadStats resets it.
                fragment.dataLoaded |= fromCache;
                JSONObject network = json.optJSONObject("network");
                // A missing network object becomes empty, so every field below shows zero.
                if (network == null) network = new JSONObject();
                // Jeweils der erste vorhandene Schlüssel zählt
                long height = 0L;
                // The loop takes the first key present: {"blocks":100,"height":90} gives 100, and
                // {"height":90} gives 90.
                for (String key : new String[]{"blocks", "height"}) {
                    if (network.has(key)) {
                        height = network.optLong(key, 0L);
                        break;
                    }
                }
                // Height is grouped by the default locale; for example, 1234567 shows as 1,234,567
                // in an English locale.
                fragment.blockHeightView.setText(NumberFormat.getIntegerInstance(Locale.getDefault()).format(height));
                String difficultyKey = "difficulty";
                fragment.difficultyView.setText(util.Formatter.formatFixed(
                        network.has(difficultyKey) ? network.optDouble(difficultyKey, 0.0) : 0.0, 4));
                double hashrate = 0.0;
                for (String key : new String[]{"networkhashps", "hashrate"}) {
                    if (network.has(key)) {
                        hashrate = network.optDouble(key, 0.0);
                        break;
                    }
                }
                fragment.hashrateView.setText(util.Formatter.formatHashrate(hashrate));
                long peers = 0L;
                for (String key : new String[]{"connections", "peers"}) {
                    if (network.has(key)) {
                        peers = network.optLong(key, 0L);
                        break;
                    }
                }
                fragment.peersView.setText(String.valueOf(peers));
                StatsFragment.refreshStatus(fragment);
                break;
            }
            case 1:
                // Supply results do not call refreshStatus, so they change neither the chip nor
                // the spinner.
                fragment.dataLoaded |= fromCache;
                fragment.totalIssuedView.setText(util.Formatter.formatAmount(json.optDouble("total_issued", 0)) + " VMESH");
                fragment.circulatingView.setText(util.Formatter.formatAmount(json.optDouble("circulating_matured", 0)) + " VMESH");
                break;
            default: {
                fragment.dataLoaded |= fromCache;
                JSONArray blocksArr = json.optJSONArray("blocks");
                ArrayList blocks = new ArrayList();
                if (blocksArr != null) {
                    for (int i = 0; i < blocksArr.length(); i++) {
                        JSONObject block = blocksArr.optJSONObject(i);
                        if (block != null) blocks.add(BlockParser.parse(block));
                    }
                }
                fragment.adapter.setItems(blocks);
                StatsFragment.refreshStatus(fragment);
                break;
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        switch (mode) {
            case 0:
                TextView statusChip = fragment.statusChip;
                if (statusChip != null) statusChip.setText(2131886318);
                // offline is set before refreshStatus, so the chip keeps the offline text even
                // when other responses arrive later in this round, until loadStats clears it.
                fragment.offline = true;
                StatsFragment.refreshStatus(fragment);
                break;
            case 1:
                // A failed supply request leaves the previous supply values.
                break;
            default:
                // A failed block request still updates the chip and time and stops the spinner,
                // using the current flags.
                StatsFragment.refreshStatus(fragment);
                break;
        }
    }
}
