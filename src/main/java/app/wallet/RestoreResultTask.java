package app.wallet;

import de.lorsatec.vargamesh.R;

/**
 * Two-in-one main-thread result Runnable for {@link WalletFragment}. The discriminator constructor
 * parameter selects behavior:
 * <ul>
 *   <li>{@code 0} = result of creating a new wallet
 *   <li>otherwise = result of checking the recovery phrase
 * </ul>
 */
public final class RestoreResultTask implements Runnable {

    public final int kind;
    public final WalletFragment fragment;
    public final Throwable error;
    /**
     * The recovery phrase passed by WalletRestoreTask and KeyUnlockTask.
     */
    public final String phrase;

    public RestoreResultTask(WalletFragment fragment, Throwable error, String phrase, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.error = error;
        this.phrase = phrase;
    }

    @Override
    public final void run() {
        switch (kind) {

            case 0: {
                WalletFragment fragment = this.fragment;
                Throwable throwable = this.error;
                if (throwable != null) {
                    fragment.showFailure(throwable);
                    return;
                }

                fragment.updateUi();
                fragment.loadWalletData();
                fragment.infoText.setText(R.string.wallet_restored_warning);
                // The value true marks a newly created wallet. The check path passes false and the
                // stored derivation path.
                fragment.showPhraseDialog(this.phrase, "m/84'/22093'/0'/0/0", true);
                return;
            }

            default: {
                WalletFragment fragment = this.fragment;
                // A failure shows a fixed toast. The error itself is not displayed.
                if (this.error != null) {
                    fragment.showToast(R.string.wallet_send_build_failed);
                    return;
                }

                String path = fragment.wallet.getDerivationPath();
                fragment.showPhraseDialog(this.phrase, path, false);
                return;
            }
        }
    }
}
