/*
 * Looks up the row's four text views once, at creation, so each bind in the adapter only sets
 * their text.
 */
package app.wallet;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final TextView heightText;
    public final TextView hashText;
    public final TextView timeText;
    public final TextView detailText;

    public HistoryViewHolder(View view) {
        super(view);
        this.heightText = view.findViewById(2131296347);
        this.hashText = view.findViewById(2131296346);
        this.timeText = view.findViewById(2131296349);
        this.detailText = view.findViewById(2131296348);
    }
}
