/*
 * Creates a fresh HD wallet on a background thread and reports through RestoreResultTask kind 0,
 * which on success shows the new phrase. The key is encrypted with encryptPrivateKey, and the
 * phrase with encryptSecret using 350000, the value KeyUnlockTask later passes to decryptWithKdf
 * to read it back. Biometric state is cleared only after the new wallet has been saved, and the
 * key is unlocked only after both of those steps succeed.
 */
package app.wallet;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

import storage.EncryptedSecret;
import util.ValueTriple;
import wallet.ByteUtils;
import wallet.PrivateKey;
import wallet.VmeshWallet;
import wallet.Wallet;

/**
 * Off-thread creation of a new wallet: generates a recovery phrase and key, stores both
 * encrypted, unlocks the key, then posts a {@link RestoreResultTask} for the main-thread UI
 * update. The password and secret buffers are wiped afterwards.
 */
public final class WalletRestoreTask implements Runnable {

    public final int wordCount;
    public final AlertDialog dialog;
    public final WalletFragment fragment;
    /**
     * Stored as passed in and zero-filled by run, so the caller's buffer is blank afterwards.
     */
    public final char[] password;

    public WalletRestoreTask(int wordCount, AlertDialog dialog, WalletFragment fragment, char[] password) {
        this.fragment = fragment;
        this.wordCount = wordCount;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        int wordCount = this.wordCount;
        char[] password = this.password;
        WalletFragment fragment = this.fragment;
        byte[] keyBytes = null;
        String createdPhrase = null;
        byte[] phraseBytes = null;
        Throwable throwable = null;
        try {
            // wordCount goes to phrase generation, and generated.first is stored with the
            // wallet.
            ValueTriple generated = VmeshWallet.generateRecoveryPhrase(wordCount);
            String phrase = (String) generated.second;
            PrivateKey privateKey = (PrivateKey) generated.third;
            keyBytes = ByteUtils.toBytes32(privateKey.secret);
            phraseBytes = phrase.getBytes(StandardCharsets.UTF_8);
            EncryptedSecret encKey = Wallet.encryptPrivateKey(password, keyBytes);
            EncryptedSecret encPhrase =
                    Wallet.encryptSecret(
                            password, phraseBytes, 350000);

            // The stored path is the same literal RestoreResultTask kind 0 shows with the phrase,
            // and KeyUnlockTask later derives from getDerivationPath to check the phrase against
            // the stored address.
            fragment.wallet.setHdWallet(encKey, encPhrase, privateKey.toAddress(), (int) generated.first, "m/84'/22093'/0'/0/0");
            VmeshWallet.clearBiometric(fragment.wallet.prefs);
            Wallet.unlock(keyBytes);
            // createdPhrase is set last, so RestoreResultTask gets a phrase only when every step
            // succeeded. On failure it is null, and the error goes to showFailure.
            createdPhrase = phrase;
        } catch (Exception | LinkageError e) {
            throwable = e;
        } finally {
            // Runs on both success and failure. keyBytes or phraseBytes is still null when a step
            // before its assignment threw.
            Arrays.fill(password, (char) 0);
            if (keyBytes != null) {
                Arrays.fill(keyBytes, (byte) 0);
            }
            if (phraseBytes != null) {
                Arrays.fill(phraseBytes, (byte) 0);
            }
        }

        RestoreResultTask resultTask = new RestoreResultTask(fragment, throwable, createdPhrase, 0);
        fragment.postDialogAction(this.dialog, resultTask);
    }
}
