/*
 * Runs password-based decryption on a background thread and hands the outcome back to
 * WalletFragment through postDialogAction, along with the dialog that collected the password. The
 * unlock path reports through FragmentStatusTask kind 4. The phrase path reports through
 * RestoreResultTask kind 1, which on success shows the phrase with the wallet's stored derivation
 * path. Any Exception or LinkageError becomes the result's error instead of propagating, so a
 * result is posted on both success and failure.
 */
package app.wallet;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

import wallet.VmeshWallet;
import wallet.Wallet;

/**
 * Off-thread unlock work for {@link WalletFragment}. The {@code kind} constructor parameter
 * selects the path:
 * <ul>
 *   <li>{@code 0} = decrypt the stored key and unlock the wallet
 *   <li>otherwise = decrypt the stored recovery phrase and check that it derives the stored
 *       address
 * </ul>
 *
 * <p>Always clears the password buffer and the decrypted bytes, then posts the matching result
 * task.
 */
public final class KeyUnlockTask implements Runnable {

    public final int kind;
    public final AlertDialog dialog;
    public final WalletFragment fragment;
    /**
     * The array passed to the constructor is stored as is, and run zero-fills it, so the caller's
     * buffer is blank once the task has run.
     */
    public final char[] password;

    public KeyUnlockTask(int kind, AlertDialog dialog, WalletFragment fragment, char[] password) {
        this.kind = kind;
        this.fragment = fragment;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0: {
                char[] password = this.password;
                WalletFragment fragment = this.fragment;
                Throwable throwable = null;
                byte[] keyBytes = null;

                // The inner finally wipes the password and any decrypted key before the outer
                // catch records the error, so both are cleared even when decryption or unlock
                // throws. keyBytes stays null if decryptSecret throws, which is why it is
                // null-checked.
                try {
                    try {
                        keyBytes =
                                Wallet.decryptSecret(fragment.wallet.getEncryptedKey(), password);
                        Wallet.unlock(keyBytes);
                    } finally {
                        Arrays.fill(password, (char) 0);
                        if (keyBytes != null) {
                            Arrays.fill(keyBytes, (byte) 0);
                        }
                    }
                } catch (Exception | LinkageError e) {
                    // LinkageError is caught as well, so a linking failure inside the wallet
                    // library is reported as a failed unlock instead of escaping the background
                    // thread.
                    throwable = e;
                }

                // Kind 4 selects FragmentStatusTask's default branch. On success it refreshes the
                // UI and reloads wallet data; on failure it shows the send-build-failed toast.
                FragmentStatusTask statusTask = new FragmentStatusTask(fragment, throwable, 4);
                fragment.postDialogAction(this.dialog, statusTask);
                return;
            }

            default: {
                char[] password = this.password;
                WalletFragment fragment = this.fragment;
                String phrase = null;
                Throwable throwable = null;
                byte[] phraseBytes = null;

                try {
                    try {
                        // 350000 is the same value WalletRestoreTask passes to encryptSecret when
                        // it stores the phrase.
                        phraseBytes =
                                Wallet.decryptWithKdf(
                                        fragment.wallet.getEncryptedPhrase(),
                                        password,
                                        350000);

                        String normalized =
                                VmeshWallet.normalizePhrase(
                                        new String(phraseBytes, StandardCharsets.UTF_8));

                        // The phrase is accepted only if deriving a wallet from it with the stored
                        // derivation path gives exactly the stored address. Otherwise the
                        // exception takes the same path as a decryption failure.
                        if (!VmeshWallet.deriveWallet(normalized, fragment.wallet.getDerivationPath())
                                .toAddress()
                                .equals(fragment.wallet.getAddress())) {
                            throw new IllegalArgumentException("Recovery address mismatch");
                        }

                        // phrase stays null unless the address check passed, so RestoreResultTask
                        // receives either an error or a checked phrase.
                        phrase = normalized;
                    } finally {
                        Arrays.fill(password, (char) 0);
                        if (phraseBytes != null) {
                            Arrays.fill(phraseBytes, (byte) 0);
                        }
                    }
                } catch (Exception | LinkageError e) {
                    throwable = e;
                }

                RestoreResultTask resultTask = new RestoreResultTask(fragment, throwable, phrase, 1);
                fragment.postDialogAction(this.dialog, resultTask);
                return;
            }
        }
    }
}
