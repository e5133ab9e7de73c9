package app.wallet;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final TextView indexText;
    public final TextView txidText;
    public final TextView timeText;
    public final TextView detailText;

    public HistoryViewHolder(View view) {
        super(view);
        this.indexText = view.findViewById(2131296347);
        this.txidText = view.findViewById(2131296346);
        this.timeText = view.findViewById(2131296349);
        this.detailText = view.findViewById(2131296348);
    }
}
