package mnemonic;

import androidx.appcompat.app.AlertDialog;

import app.wallet.CharArrayConsumer;
import app.wallet.WalletFragment;
import app.wallet.WalletRestoreTask;

/** Takes the new wallet's password and creates a wallet of words words on the fragment's executor. */
public final class PhraseConsumer implements CharArrayConsumer {
    public final int words;
    public final WalletFragment fragment;

    public PhraseConsumer(int words, WalletFragment fragment) {
        this.words = words;
        this.fragment = fragment;
    }

    @Override
    public final void consume(char[] password) {
        AlertDialog progress = this.fragment.showProgressDialog(2131886385);
        this.fragment.executor.execute(new WalletRestoreTask(this.words, progress, this.fragment, password));
    }
}
