package support;

import android.content.DialogInterface;

import app.wallet.WalletFragment;

/** Kind 1: when the fee dialog goes away, however it was closed, the send button is enabled again. */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final WalletFragment fragment;

    public DismissListener(int kind, WalletFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.fragment.sendButton.setEnabled(true);
    }
}
