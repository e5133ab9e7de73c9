package app.wallet;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

import storage.EncryptedSecret;
import wallet.ByteUtils;
import wallet.PrivateKey;
import wallet.Wallet;
import wallet.VmeshWallet;

public final class WalletCreateRunnable implements Runnable {
    public final int mode;
    public final WalletFragment fragment;
    public final String input;
    public final char[] password;
    public final AlertDialog dialog;

    public WalletCreateRunnable(WalletFragment fragment, String input, char[] password, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.input = input;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            String phrase = this.input;
            char[] password = this.password;
            WalletFragment fragment = this.fragment;
            byte[] keyMaterial = null;
            byte[] phraseCopy = null;
            Throwable error = null;
            try {
                phrase = VmeshWallet.normalizePhrase(phrase);
                if (!VmeshWallet.isValidPhrase(phrase)) {
                    throw new IllegalArgumentException(fragment.getString(2131886429));
                }
                int wordCount = VmeshWallet.countWords(phrase);
                String derivationPath = "m/84'/22093'/0'/0/0";
                PrivateKey result = VmeshWallet.deriveWallet(phrase, derivationPath);
                keyMaterial = ByteUtils.toBytes32(result.secret);
                phraseCopy = phrase.getBytes(StandardCharsets.UTF_8);
                EncryptedSecret encKey = Wallet.encryptPrivateKey(password, keyMaterial);
                EncryptedSecret encPhrase = Wallet.encryptSecret(password, phraseCopy, 350000);
                fragment.wallet.setHdWallet(encKey, encPhrase, result.toAddress(), wordCount, derivationPath);
                VmeshWallet.clearBiometric(fragment.wallet.prefs);
                Wallet.unlock(keyMaterial);
            } catch (Exception | LinkageError e) {
                error = e;
            } finally {
                // cleanup sensitive arrays
                Arrays.fill(password, '\u0000');
                if (keyMaterial != null) Arrays.fill(keyMaterial, (byte) 0);
                if (phraseCopy != null) Arrays.fill(phraseCopy, (byte) 0);
            }
            FragmentStatusTask statusTask = new FragmentStatusTask(fragment, error, 0);
            fragment.postDialogAction(this.dialog, statusTask);
            return;
        }
        String wif = this.input;
        char[] password = this.password;
        WalletFragment fragment = this.fragment;
        byte[] keyMaterial = null;
        Throwable error = null;
        try {
            PrivateKey key = PrivateKey.fromWif(wif);
            keyMaterial = ByteUtils.toBytes32(key.secret);
            EncryptedSecret encryptedSecret = Wallet.encryptPrivateKey(password, keyMaterial);
            fragment.wallet.setWallet(encryptedSecret, key.toAddress());
            VmeshWallet.clearBiometric(fragment.wallet.prefs);
            Wallet.unlock(keyMaterial);
        } catch (Exception | LinkageError e) {
            error = e;
        } finally {
            Arrays.fill(password, '\u0000');
            if (keyMaterial != null) Arrays.fill(keyMaterial, (byte) 0);
        }
        FragmentStatusTask statusTask = new FragmentStatusTask(fragment, error, 1);
        fragment.postDialogAction(this.dialog, statusTask);
    }
}
