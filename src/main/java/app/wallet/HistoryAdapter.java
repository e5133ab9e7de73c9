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
    public final void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int n) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) itemViewHolder;
        BlockParser entry = this.items.get(n);
        historyViewHolder.indexText.setText("#" + entry.height);
        String string = entry.hash == null || entry.hash.isEmpty() ? "\u2014" : entry.hash;
        historyViewHolder.txidText.setText(string);
        historyViewHolder.itemView.getContext();
        long timestamp = entry.timestamp;
        String string2 = "\u2014";
        if (timestamp > 0L) {
            long n2 = Math.max(0L, System.currentTimeMillis() / 1000L - timestamp);
            boolean bl = Locale.getDefault().getLanguage().equals("de");
            if (n2 < 60L) {
                string2 = bl ? "gerade eben" : "just now";
            } else if (n2 < 3600L) {
                string2 = n2 / 60L + (bl ? " Min." : " min");
            } else if (n2 < 86400L) {
                string2 = n2 / 3600L + (bl ? " Std." : " h");
            } else {
                string2 = n2 / 86400L + (bl ? " T." : " d");
            }
        }
        historyViewHolder.timeText.setText(string2);
        if (this.rewardMode) {
            historyViewHolder.detailText.setText("Reward " + Formatter.formatAmount(entry.reward) + " VMESH \u00b7 " + entry.confirmations + " conf");
        } else {
            historyViewHolder.detailText.setText("Diff " + Formatter.formatFixed(entry.difficulty, 4) + " \u00b7 " + entry.txCount + " tx");
        }
        historyViewHolder.itemView.setOnClickListener(new EntryClickListener(this, entry));
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131492918, viewGroup, false));
    }

    public final void setItems(ArrayList<BlockParser> arrayList) {
        this.items.clear();
        this.items.addAll(arrayList);
        this.notifyDataSetChanged();
    }
}
