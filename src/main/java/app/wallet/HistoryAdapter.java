/*
 * Shows a list of blocks as RecyclerView rows: height, hash, a rounded age and one detail line.
 * The detail line is chosen by rewardMode: reward and confirmations, or difficulty and transaction
 * count. Each bound row gets a listener holding its own entry, so a recycled view never acts on an
 * earlier block. setItems replaces the whole list and redraws every row.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;

import model.BlockParser;
import util.Formatter;
import androidx.recyclerview.widget.RecyclerView;

public final class HistoryAdapter extends RecyclerView.Adapter {
    public final ArrayList<BlockParser> items;
    public final boolean rewardMode;
    public final ScanResultHandler clickHandler;

    public HistoryAdapter(boolean rewardMode, ScanResultHandler clickHandler) {
        this.items = new ArrayList<>();
        this.rewardMode = rewardMode;
        this.clickHandler = clickHandler;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        BlockParser entry = this.items.get(position);
        historyViewHolder.heightText.setText("#" + entry.height);
        // A null or empty hash shows an em dash rather than blank text.
        String hash = entry.hash == null || entry.hash.isEmpty() ? "\u2014" : entry.hash;
        historyViewHolder.hashText.setText(hash);
        long timestamp = entry.timestamp;
        String age = "\u2014";
        // A timestamp of zero or less means no known time, so the age stays an em dash.
        if (timestamp > 0L) {
            // The timestamp is read as seconds since the epoch. Times in the future clamp to 0 and
            // read as "just now".
            long seconds = Math.max(0L, System.currentTimeMillis() / 1000L - timestamp);
            boolean german = Locale.getDefault().getLanguage().equals("de");
            // Ages round down to the largest whole unit. For example, 7200 s ago fails the 3600
            // test, and 7200 / 3600 = 2 gives "2 h", or "2 Std." when the device language is
            // German.
            if (seconds < 60L) {
                age = german ? "gerade eben" : "just now";
            } else if (seconds < 3600L) {
                age = seconds / 60L + (german ? " Min." : " min");
            } else if (seconds < 86400L) {
                age = seconds / 3600L + (german ? " Std." : " h");
            } else {
                age = seconds / 86400L + (german ? " T." : " d");
            }
        }
        historyViewHolder.timeText.setText(age);
        if (this.rewardMode) {
            historyViewHolder.detailText.setText("Reward " + Formatter.formatAmount(entry.reward) + " VMESH \u00b7 " + entry.confirmations + " conf");
        } else {
            historyViewHolder.detailText.setText("Diff " + Formatter.formatFixed(entry.difficulty, 4) + " \u00b7 " + entry.txCount + " tx");
        }
        // A new listener is set on each bind because holders are reused for other positions.
        historyViewHolder.itemView.setOnClickListener(new EntryClickListener(this, entry));
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492918, parent, false));
    }

    /**
     * The caller's list is copied into items rather than kept, and then every row is redrawn.
     */
    public final void setItems(ArrayList<BlockParser> blocks) {
        this.items.clear();
        this.items.addAll(blocks);
        this.notifyDataSetChanged();
    }
}
