/*
 * Runs biometric key work for the wallet screen on whatever thread calls run. Mode 0 takes a copy
 * of the unlocked key, stores it as the biometric secret and refreshes the screen. Any other mode
 * decrypts that stored secret, unlocks the wallet with it and reloads the wallet data. In both
 * paths any Exception goes to fragment.showError.
 */
package app.wallet;

import java.util.Arrays;

import wallet.Wallet;
import wallet.VmeshWallet;

public final class WalletSaveRunnable implements Runnable {
    public final int mode;
    public final WalletFragment fragment;

    public WalletSaveRunnable(WalletFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                WalletFragment fragment = this.fragment;
                byte[] keyBytes = null;
                try {
                    try {
                        keyBytes = Wallet.getKeyCopy();
                        VmeshWallet.storeBiometricSecret(fragment.wallet.prefs, keyBytes);
                        fragment.updateUi();
                        fragment.showToast(2131886377);
                    }
                    catch (Exception exception) {
                        fragment.showError(exception);
                    }
                    return;
                }
                finally {
                    // The finally wipes the key copy even when storing fails; if getKeyCopy
                    // throws, keyBytes stays null and nothing is filled.
                    if (keyBytes != null) {
                        Arrays.fill(keyBytes, (byte)0);
                    }
                }
            }
            default: {
                WalletFragment fragment = this.fragment;
                try {
                    byte[] keyBytes = VmeshWallet.decryptBiometricSecret(fragment.wallet.prefs);
                    Wallet.unlock(keyBytes);
                    // The bytes are zeroed as soon as unlock returns, before the UI refresh and
                    // data load.
                    Arrays.fill(keyBytes, (byte)0);
                    fragment.updateUi();
                    fragment.loadWalletData();
                }
                catch (Exception exception) {
                    fragment.showError(exception);
                }
                return;
            }
        }
    }
}
