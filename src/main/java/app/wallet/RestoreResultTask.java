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
     * Holds the recovery phrase passed by WalletRestoreTask and KeyUnlockTask, not an address.
     */
    public final String address;

    public RestoreResultTask(WalletFragment fragment, Throwable e1, String s, int i) {
        this.kind = i;
        this.fragment = fragment;
        this.error = e1;
        this.address = s;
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
                fragment.showAddressDialog(this.address, "m/84'/22093'/0'/0/0", true);
                return;
            }

            default: {
                WalletFragment fragment = this.fragment;
                // A failure shows a fixed toast. The error itself is not displayed.
                if (this.error != null) {
                    fragment.showToast(R.string.wallet_send_build_failed);
                    return;
                }

                String string = fragment.wallet.getDerivationPath();
                fragment.showAddressDialog(this.address, string, false);
                return;
            }
        }
    }
}
