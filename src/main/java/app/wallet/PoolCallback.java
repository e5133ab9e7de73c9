/*
 * Applies responses from the pool endpoints to PoolFragment's views, with mode choosing the
 * handler: 0 fills the summary fields, 1 replaces the block list, and any other mode writes a
 * rewards text. Only mode 0 stops the refresh spinner, on success and on error alike.
 */
package app.wallet;

import java.util.ArrayList;

import model.BlockParser;
import network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

// ════════════════════════════════════════════════════════════
//  Eigener Pool
// ════════════════════════════════════════════════════════════
public final class PoolCallback implements ResponseCallback {
    public final int mode;

    public PoolCallback(PoolFragment  fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final PoolFragment fragment;

    @Override
    public final void onSuccess(JSONObject json, boolean fromCache) {
        switch (mode) {
            case 0:
                // A missing online flag counts as online, and missing numbers show as 0.
                fragment.onlineStatusView.setText(json.optBoolean("online", true) ? "ONLINE" : "OFFLINE");
                fragment.hashrateView.setText(util.Formatter.formatHashrate(json.optDouble("hashrate", 0)));
                fragment.minersView.setText(String.valueOf(json.optInt("miners", 0)));
                fragment.workersView.setText(String.valueOf(json.optInt("workers", 0)));
                // has is checked first so that an absent value shows a dash rather than a
                // formatted zero.
                if (json.has("best_share_percent"))
                    fragment.bestShareView.setText(util.Formatter.formatFixed(json.optDouble("best_share_percent", 0), 2) + "%");
                else
                    fragment.bestShareView.setText("—");
                fragment.refreshLayout.setRefreshing(false);
                break;
            case 1: {
                JSONArray blocksArr = json.optJSONArray("blocks");
                ArrayList blocks = new ArrayList();
                // A missing blocks array, or entries that are not objects, are skipped, so the
                // adapter may receive an empty list.
                if (blocksArr != null) {
                    for (int i = 0; i < blocksArr.length(); i++) {
                        JSONObject block = blocksArr.optJSONObject(i);
                        if (block != null) blocks.add(BlockParser.parse(block));
                    }
                }
                fragment.adapter.setItems(blocks);
                break;
            }
            default: {
                JSONArray rewards = json.optJSONArray("rewards");
                // The count is the array length, or 0 when the array is absent; for example, three
                // rewards give 3, while the amounts come from separate total, mature and immature
                // fields.
                int count = rewards == null ? 0 : rewards.length();
                fragment.rewardsView.setText(fragment.getString(2131886336) + ": " + count + "\n" + fragment.getString(2131886362) + ": "
                        + util.Formatter.formatAmount(json.optDouble("total_rewards", 0.0)) + " VMESH\n" + fragment.getString(2131886232) + ": "
                        + util.Formatter.formatAmount(json.optDouble("mature_amount", 0.0)) + " VMESH\n" + fragment.getString(2131886178) + ": "
                        + util.Formatter.formatAmount(json.optDouble("immature_amount", 0.0)) + " VMESH");
                break;
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        switch (mode) {
            case 0:
                fragment.onlineStatusView.setText(2131886318);
                fragment.refreshLayout.setRefreshing(false);
                break;
            case 1:
                // A failed block request leaves the current list as it was.
                break;
            default:
                // The exception message replaces the whole rewards text.
                fragment.rewardsView.setText(e.getMessage());
                break;
        }
    }
}
