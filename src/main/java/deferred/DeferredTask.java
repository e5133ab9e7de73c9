package deferred;

import android.content.ClipData;
import android.content.ClipboardManager;

import androidx.appcompat.app.AlertDialog;

import app.wallet.WalletFragment;

/**
 * Work that WalletFragment posts for later. Mode 0 (fragment, clipboard, text) clears the clipboard
 * when it still holds text, a minute after a copy. Mode 9 (fragment, dialog, action, 9) dismisses the
 * progress dialog, then runs the action on the main thread while the fragment is still added.
 */
public final class DeferredTask implements Runnable {
    public final int mode;
    public final WalletFragment fragment;
    public final Object target;
    public final Object value;

    public DeferredTask(WalletFragment fragment, ClipboardManager clipboard, String text) {
        this(fragment, clipboard, text, 0);
    }

    public DeferredTask(WalletFragment fragment, Object target, Object value, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        if (this.mode == 9) {
            ((AlertDialog) this.target).dismiss();
            if (this.fragment.isAdded()) {
                ((Runnable) this.value).run();
            }
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) this.target;
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && this.value.equals(String.valueOf(clip.getItemAt(0).getText()))) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
