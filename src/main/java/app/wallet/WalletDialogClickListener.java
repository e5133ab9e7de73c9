/*
 * Runs the wallet screen's dialog button actions, picking one by mode. Mode 0 locks the wallet,
 * removes every stored wallet entry and blanks the screen; mode 1 opens a password dialog for a
 * new phrase wallet; mode 2 re-enables sending and clears the error line; any other mode finishes
 * the host activity. owner must be a WalletFragment for modes 0 to 2 and a HostHolder otherwise.
 */
package app.wallet;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import dialog.DialogBuilder;
import host.HostHolder;
import mnemonic.PhraseConsumer;
import wallet.Wallet;
import wallet.VmeshWallet;

public final class WalletDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;

    public WalletDialogClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                WalletFragment fragment = (WalletFragment)this.owner;
                Wallet.lock();
                SharedPreferences prefs = fragment.wallet.prefs;
                // apply() commits in memory and writes to disk in the background, so the screen
                // reset below does not wait on storage.
                prefs.edit().remove("encrypted_wallet_v1").remove("address").remove("wallet_kind_v3")
                        .remove("encrypted_hd_mnemonic_v1").remove("hd_words").remove("hd_path").apply();
                VmeshWallet.clearBiometric(prefs);
                fragment.utxoList.clear();
                fragment.errorText.setText("");
                fragment.addressText.setText("\u2014");
                fragment.balanceText.setText("\u2014");
                fragment.utxoText.setText("\u2014");
                fragment.updateUi();
                return;
            }
            case 1: {
                WalletFragment fragment = (WalletFragment)this.owner;
                // which is the index of the chosen item: 1 gives a 24-word phrase, and any other
                // index, such as 0, gives 12.
                int wordCount = which == 1 ? 24 : 12;
                PhraseConsumer phraseConsumer = new PhraseConsumer(wordCount, fragment);
                ViewGroup container = fragment.createDialogContainer();
                EditText passwordField = fragment.createInputField(2131886415, true);
                container.addView(passwordField);
                EditText confirmField = fragment.createInputField(2131886421, true);
                container.addView(confirmField);
                DialogBuilder builder = new DialogBuilder(fragment.requireContext());
                builder.setTitle(2131886385);
                builder.params.view = container;
                builder.setNegativeButton(2131886380, null);
                // Mode 3 of PasswordDialogClickListener requires at least 10 characters and a
                // matching confirmation, then hands the password to this PhraseConsumer.
                builder.setPositiveButton(2131886383, new PasswordDialogClickListener(fragment, passwordField, confirmField, phraseConsumer, 3));
                builder.show();
                return;
            }
            case 2: {
                WalletFragment fragment = (WalletFragment)this.owner;
                fragment.sendButton.setEnabled(true);
                fragment.errorText.setText("");
                return;
            }
            default: {
                ((HostHolder)this.owner).activity.finish();
                return;
            }
        }
    }
}
