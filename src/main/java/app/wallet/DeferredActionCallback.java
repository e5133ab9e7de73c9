package app.wallet;

import sheet.SheetCallback;

/**
 * Runs the fragment's queued {@link WalletFragment#pendingAction} once {@code onSettled} is
 * called, and discards it in {@code onHidden}.
 */
public final class DeferredActionCallback extends SheetCallback {

    public final WalletFragment fragment;

    public DeferredActionCallback(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSettled() {
        WalletFragment fragment = this.fragment;
        Runnable action = fragment.pendingAction;
        // Cleared before running, so the action runs at most once and can queue a new
        // pendingAction without it being erased.
        fragment.pendingAction = null;
        if (action != null) {
            action.run();
        }
    }

    @Override
    public final void onHidden() {
        // When the sheet is hidden, the queued action is dropped without running.
        this.fragment.pendingAction = null;
    }
}
