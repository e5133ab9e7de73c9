/*
 * Sends a tapped history row's block height to the search screen. The height goes into the query
 * field and a search runs on it. Without a click handler on the adapter, the tap does nothing.
 */
package app.wallet;

import android.view.View;

import model.BlockParser;

public final class EntryClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final BlockParser entry;

    public EntryClickListener(HistoryAdapter adapter, BlockParser entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.clickHandler != null) {
            SearchFragment searchFragment = this.adapter.clickHandler.fragment;
            searchFragment.queryInput.setText(String.valueOf(entry.height));
            searchFragment.search(String.valueOf(entry.height));
        }
    }
}
