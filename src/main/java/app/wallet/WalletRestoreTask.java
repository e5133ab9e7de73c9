package app.wallet;

import android.content.SharedPreferences;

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

    public final int accountIndex;
    public final AlertDialog callback;
    public final WalletFragment fragment;
    public final char[] password;

    public WalletRestoreTask(int c1, AlertDialog e, WalletFragment a, char[] d1) {
        this.fragment = a;
        this.accountIndex = c1;
        this.password = d1;
        this.callback = e;
    }

    @Override
    public final void run() {
        int accountIndex = this.accountIndex;
        char[] password = this.password;
        WalletFragment fragment = this.fragment;
        byte[] encodeUtf8 = null;
        String first = null;
        byte[] encode = null;
        Throwable throwable = null;
        try {
            // accountIndex goes to phrase generation, and generated.first is stored with the
            // wallet.
            ValueTriple generated = VmeshWallet.generateRecoveryPhrase(accountIndex);
            String phrase = (String) generated.second;
            PrivateKey privateKey = (PrivateKey) generated.third;
            encodeUtf8 = ByteUtils.toBytes32(privateKey.secret);
            encode = phrase.getBytes(StandardCharsets.UTF_8);
            EncryptedSecret encrypt = Wallet.encryptPrivateKey(password, encodeUtf8);
            // The value 350000 must match KeyUnlockTask's decryptWithKdf call, or stored phrases
            // cannot be decrypted.
            EncryptedSecret encrypt2 =
                    Wallet.encryptSecret(
                            password, encode, 350000);

            // This derivation path must match the one RestoreResultTask shows for a newly created
            // wallet.
            fragment.wallet.setHdWallet(encrypt, encrypt2, privateKey.toAddress(), (int) generated.first, "m/84'/22093'/0'/0/0");
            VmeshWallet.clearBiometric((SharedPreferences) fragment.wallet.prefs);
            // Unlocks only after saving succeeded, so a save failure leaves the key locked.
            Wallet.unlock(encodeUtf8);
            // Set last, so any earlier failure posts a null phrase with the error.
            first = phrase;
        } catch (Exception | LinkageError e) {
            throwable = e;
        } finally {
            // Runs after the catch, so the buffers are zeroed whether or not creation succeeded.
            Arrays.fill(password, (char) 0);
            if (encodeUtf8 != null) {
                Arrays.fill(encodeUtf8, (byte) 0);
            }
            if (encode != null) {
                Arrays.fill(encode, (byte) 0);
            }
        }

        RestoreResultTask resultTask = new RestoreResultTask(fragment, throwable, first, 0);
        fragment.postDialogAction(this.callback, resultTask);
    }
}
