package compat;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** What a dialog.DialogBuilder applies to its dialog when it creates it; null values are left out. */
public final class DialogParams {
    public final Context context;
    public CharSequence message;
    public View view;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public boolean cancelable = true;

    public DialogParams(Context context) {
        this.context = context;
    }
}
