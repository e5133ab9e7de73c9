package tasks;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.wallet.FragmentStatusTask;
import app.wallet.WalletFragment;
import storage.EncryptedSecret;
import wallet.ByteUtils;
import wallet.PrivateKey;
import wallet.VmeshWallet;
import wallet.Wallet;
import wallet.WalletBackup;

/**
 * Off-thread password work for {@link WalletFragment}. Mode 1 changes the password: value is the
 * current password, password the new one; the key, and an HD wallet's phrase, are decrypted with the
 * current one and stored encrypted with the new one (FragmentStatusTask kind 2). Mode 2 imports
 * value, a parsed WalletBackup, with password: an HD phrase must derive the backup's address; the
 * wallet is stored and unlocked (FragmentStatusTask kind 3). All buffers are zeroed afterwards.
 */
public final class BackgroundTask implements Runnable {
    public final WalletFragment fragment;
    public final Object value;
    public final char[] password;
    public final AlertDialog dialog;
    public final int mode;

    public BackgroundTask(WalletFragment fragment, Object value, char[] password, AlertDialog dialog, int mode) {
        this.fragment = fragment;
        this.value = value;
        this.password = password;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void run() {
        WalletFragment fragment = this.fragment;
        byte[] key = null;
        byte[] phrase = null;
        Throwable error = null;
        try {
            if (this.mode == 1) {
                char[] current = (char[]) this.value;
                key = Wallet.decryptSecret(fragment.wallet.getEncryptedKey(), current);
                EncryptedSecret encKey = Wallet.encryptPrivateKey(this.password, key);
                if (fragment.wallet.hasRecoveryPhrase()) {
                    phrase = Wallet.decryptWithKdf(fragment.wallet.getEncryptedPhrase(), current, 350000);
                    EncryptedSecret encPhrase = Wallet.encryptSecret(this.password, phrase, 350000);
                    int words = VmeshWallet.countWords(new String(phrase, StandardCharsets.UTF_8));
                    fragment.wallet.setHdWallet(encKey, encPhrase, fragment.wallet.getAddress(), words, fragment.wallet.getDerivationPath());
                } else {
                    fragment.wallet.setWallet(encKey, fragment.wallet.getAddress());
                }
            } else {
                WalletBackup backup = (WalletBackup) this.value;
                if (backup.hdRecovery) {
                    phrase = Wallet.decryptWithKdf(backup.encryptedMnemonic, this.password, backup.kdfIterations);
                    PrivateKey derived = VmeshWallet.deriveWallet(new String(phrase, StandardCharsets.UTF_8), backup.derivationPath);
                    String address = derived.toAddress();
                    if (!backup.address.isEmpty() && !address.equals(backup.address)) {
                        throw new IllegalArgumentException("Recovery address mismatch");
                    }
                    key = ByteUtils.toBytes32(derived.secret);
                    EncryptedSecret encKey = Wallet.encryptPrivateKey(this.password, key);
                    fragment.wallet.setHdWallet(encKey, backup.encryptedMnemonic, address, backup.wordCount, backup.derivationPath);
                } else {
                    key = Wallet.decryptSecret(backup.encryptedSecret, this.password);
                    fragment.wallet.setWallet(backup.encryptedSecret, PrivateKey.fromBytes(key).toAddress());
                }
                VmeshWallet.clearBiometric(fragment.wallet.prefs);
                Wallet.unlock(key);
            }
        } catch (Exception | LinkageError e) {
            error = e;
        } finally {
            Arrays.fill(this.password, (char) 0);
            if (this.value instanceof char[]) {
                Arrays.fill((char[]) this.value, (char) 0);
            }
            if (key != null) {
                Arrays.fill(key, (byte) 0);
            }
            if (phrase != null) {
                Arrays.fill(phrase, (byte) 0);
            }
        }
        fragment.postDialogAction(this.dialog, new FragmentStatusTask(fragment, error, this.mode == 1 ? 2 : 3));
    }
}
