package app.wallet;

import androidx.biometric.BiometricPrompt;

/**
 * Runs the fragment's queued {@link WalletFragment#pendingAction} once {@code onAuthenticationSucceeded} is
 * called, and discards it in {@code onAuthenticationError}.
 */
public final class DeferredActionCallback extends BiometricPrompt.AuthenticationCallback {

    public final WalletFragment fragment;

    public DeferredActionCallback(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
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
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // On an error or a cancel, the queued action is dropped without running.
        this.fragment.pendingAction = null;
    }
}
