/*
 * Turns SearchFragment responses into text or list rows by mode: mode 0 renders a search result as
 * a readable summary plus raw JSON, and any other mode fills the recent-blocks list and stops the
 * refresh spinner. Errors in mode 0 show a status and the message; in other modes they only stop
 * the spinner.
 */
package app.wallet;

import java.util.ArrayList;

import model.BlockParser;
import network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultCallback implements ResponseCallback {
    public final int mode;

    public ResultCallback(SearchFragment  fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final SearchFragment fragment;

    @Override
    public final void onSuccess(final JSONObject json, final boolean fromCache) {
        switch (mode) {
            case 0:
                // Without a type the status reads RESULT; without a data object the whole response
                // is treated as the data.
                String type = json.optString("type", "result");
                JSONObject data = json.optJSONObject("data");
                if (data == null) data = json;

                fragment.statusText.setText(type.toUpperCase());
                StringBuilder sb = new StringBuilder();
                // Type comparison ignores case, so "Address" matches, while the status shows it
                // upper-cased.
                if ("address".equalsIgnoreCase(type)) {
                    // The address falls back to the trimmed query text, and the total falls back
                    // to balance: {"balance":5} with no total_amount shows the amount formatted
                    // from 5.
                    sb.append(fragment.getString(2131886107)).append(": ").append(data.optString("address", fragment.queryInput.getText() == null ? "" : fragment.queryInput.getText().toString().trim()))
                            .append('\n')
                            .append(fragment.getString(2131886115)).append(": ").append(util.Formatter.formatAmount(data.optDouble("total_amount", data.optDouble("balance", 0)))).append(" VMESH\n")
                            .append(fragment.getString(2131886350)).append(": ").append(util.Formatter.formatAmount(data.optDouble("spendable_amount", 0))).append(" VMESH\n")
                            .append(fragment.getString(2131886177)).append(": ").append(util.Formatter.formatAmount(data.optDouble("immature_amount", 0))).append(" VMESH");
                } else if ("transaction".equalsIgnoreCase(type)) {
                    sb.append("TXID: ").append(data.optString("txid", "—")).append('\n')
                            .append(fragment.getString(2131886140)).append(": ").append(data.optInt("confirmations", 0)).append('\n')
                            .append(fragment.getString(2131886118)).append(": ").append(data.optString("blockhash", "—"));
                } else if ("block".equalsIgnoreCase(type)) {
                    sb.append(fragment.getString(2131886172)).append(": ").append(data.optLong("height", 0))
                            .append("\nHash: ").append(data.optString("hash", "—")).append('\n')
                            .append(fragment.getString(2131886364)).append(": ").append(data.optInt("nTx", 0));
                } else {
                    // For any other type only a message is shown, chosen by whether the response
                    // came from cache.
                    sb.append(fromCache ? fragment.getString(2131886125) : fragment.getString(2131886340));
                }
                fragment.resultText.setText(sb.toString());
                // The raw view shows the data object in every mode-0 success, even for an
                // unrecognised type.
                fragment.rawText.setText(data.toString());
                break;
            default:
                JSONArray blocksArr = json.optJSONArray("blocks");
                ArrayList blocks = new ArrayList();
                if (blocksArr != null) {
                    for (int i = 0; i < blocksArr.length(); i++) {
                        JSONObject block = blocksArr.optJSONObject(i);
                        // Entries that are not objects are dropped, and a missing array gives an
                        // empty list.
                        if (block != null) blocks.add(BlockParser.parse(block));
                    }
                }
                fragment.adapter.setItems(blocks);
                fragment.refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public final void onError(final Exception e) {
        switch (mode) {
            case 0:
                fragment.statusText.setText(2131886318);
                // The result view shows the exception message in place of the summary.
                fragment.resultText.setText(e.getMessage());
                break;
            default:
                fragment.refreshLayout.setRefreshing(false);
                break;
        }
    }
}
