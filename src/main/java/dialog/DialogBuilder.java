/*
 * Defers dialog setup until creation time. Callers fill params, and create copies the values that
 * are set onto the builder before building.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import compat.DialogParams;

/** A MaterialAlertDialogBuilder whose message, view, items and flags are set through params. */
public final class DialogBuilder extends MaterialAlertDialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        super(context);
        // params takes the builder's own context, which MaterialAlertDialogBuilder may wrap in a
        // themed one.
        this.params = new DialogParams(getContext());
    }

    @Override
    public AlertDialog create() {
        if (params.message != null) setMessage(params.message);
        if (params.view != null) setView(params.view);
        if (params.items != null) setItems(params.items, params.itemClickListener);
        if (params.onDismissListener != null) setOnDismissListener(params.onDismissListener);
        // cancelable is applied on every create, and DialogParams defaults it to true.
        setCancelable(params.cancelable);
        return super.create();
    }
}
