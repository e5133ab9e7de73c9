package app.wallet;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import mnemonic.PhraseConsumer;
import tasks.BackgroundTask;

public final class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WalletFragment fragment;
    public final EditText firstField;
    public final EditText secondField;
    public final Object target;

    public PasswordDialogClickListener(WalletFragment fragment, EditText firstField, EditText secondField, Object target, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.firstField = firstField;
        this.secondField = secondField;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                EditText password1Field = this.firstField;
                EditText password2Field = this.secondField;
                WalletFragment fragment = this.fragment;
                char[] password1 = WalletFragment.readChars(password1Field);
                char[] password2 = WalletFragment.readChars(password2Field);
                if (password1.length < 10) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    fragment.showToast(2131886418);
                    return;
                }
                if (!Arrays.equals(password1, password2)) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    fragment.showToast(2131886419);
                    return;
                }
                Arrays.fill(password2, '\u0000');
                EditText keyField = (EditText)this.target;
                String wif = keyField.getText() == null ? "" : keyField.getText().toString().trim();
                AlertDialog progressDialog = fragment.showProgressDialog(2131886398);
                WalletCreateRunnable walletCreateRunnable = new WalletCreateRunnable(fragment, wif, password1, progressDialog, 0);
                fragment.executor.execute(walletCreateRunnable);
                return;
            }
            case 1: {
                EditText password1Field = this.firstField;
                EditText password2Field = this.secondField;
                EditText password3Field = (EditText)this.target;
                WalletFragment fragment = this.fragment;
                char[] password1 = WalletFragment.readChars(password1Field);
                char[] password2 = WalletFragment.readChars(password2Field);
                char[] password3 = WalletFragment.readChars(password3Field);
                if (password2.length < 10) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    Arrays.fill(password3, '\u0000');
                    fragment.showToast(2131886418);
                    return;
                }
                if (!Arrays.equals(password2, password3)) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    Arrays.fill(password3, '\u0000');
                    fragment.showToast(2131886419);
                    return;
                }
                Arrays.fill(password3, '\u0000');
                AlertDialog progressDialog = fragment.showProgressDialog(2131886381);
                BackgroundTask encryptRunnable = new BackgroundTask(fragment, password1, password2, progressDialog, 1);
                fragment.executor.execute(encryptRunnable);
                return;
            }
            case 2: {
                EditText password1Field = this.firstField;
                EditText password2Field = this.secondField;
                WalletFragment fragment = this.fragment;
                char[] password1 = WalletFragment.readChars(password1Field);
                char[] password2 = WalletFragment.readChars(password2Field);
                if (password1.length < 10) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    fragment.showToast(2131886418);
                    return;
                }
                if (!Arrays.equals(password1, password2)) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    fragment.showToast(2131886419);
                    return;
                }
                Arrays.fill(password2, '\u0000');
                EditText phraseField = (EditText)this.target;
                String phrase = phraseField.getText() == null ? "" : phraseField.getText().toString();
                AlertDialog progressDialog = fragment.showProgressDialog(2131886437);
                WalletCreateRunnable walletCreateRunnable = new WalletCreateRunnable(fragment, phrase, password1, progressDialog, 1);
                fragment.executor.execute(walletCreateRunnable);
                return;
            }
            default: {
                EditText password1Field = this.firstField;
                EditText password2Field = this.secondField;
                WalletFragment fragment = this.fragment;
                char[] password1 = WalletFragment.readChars(password1Field);
                char[] password2 = WalletFragment.readChars(password2Field);
                if (password1.length < 10) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    fragment.showToast(2131886418);
                    return;
                }
                if (!Arrays.equals(password1, password2)) {
                    Arrays.fill(password1, '\u0000');
                    Arrays.fill(password2, '\u0000');
                    fragment.showToast(2131886419);
                    return;
                }
                Arrays.fill(password2, '\u0000');
                PhraseConsumer phraseConsumer = (PhraseConsumer)this.target;
                phraseConsumer.consume(password1);
                return;
            }
        }
    }
}
