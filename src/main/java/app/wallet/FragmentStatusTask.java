/*
 * Applies the outcome of background wallet work to WalletFragment after it is posted;
 * KeyUnlockTask builds one with kind 4 after an unlock, which lands in the default branch. Each
 * branch checks the stored error first and stops there. Otherwise it refreshes the fragment
 * through updateUi, reloads wallet data in every branch except kind 2, and sets an info message in
 * kinds 0 to 3.
 */
package app.wallet;

import de.lorsatec.vargamesh.R;

/**
 * Main-thread follow-up Runnable for {@link WalletFragment}. The {@code kind} constructor
 * parameter selects which status text is shown; a non-null error is reported instead.
 */
public final class FragmentStatusTask implements Runnable {

    public final int kind;
    public final WalletFragment fragment;
    public final Throwable error;

    public FragmentStatusTask(WalletFragment fragment, Throwable error, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {

            // Kinds 0 and 1 report failure through showFailure with the exception itself. Kinds 2,
            // 3 and any other value show only the fixed wallet_send_build_failed toast, so the
            // exception detail is not displayed there.
            case 0: {
                WalletFragment fragment = this.fragment;
                Throwable e = this.error;
                if (e != null) {
                    fragment.showFailure(e);
                    return;
                }

                fragment.updateUi();
                fragment.loadWalletData();
                fragment.infoText.setText(R.string.wallet_key_wiped);
                return;
            }

            case 1: {
                WalletFragment fragment = this.fragment;
                Throwable e = this.error;
                if (e != null) {
                    fragment.showFailure(e);
                    return;
                }

                fragment.updateUi();
                fragment.loadWalletData();
                fragment.infoText.setText(R.string.wallet_imported_locked);
                return;
            }

            case 2: {
                WalletFragment fragment = this.fragment;
                if (this.error != null) {
                    fragment.showToast(R.string.wallet_send_build_failed);
                    return;
                }

                // Unlike the other success branches, kind 2 does not call loadWalletData, so only
                // updateUi and the signed-transaction message change.
                fragment.updateUi();
                fragment.infoText.setText(R.string.wallet_signed_tx);
                return;
            }

            case 3: {
                WalletFragment fragment = this.fragment;
                if (this.error != null) {
                    fragment.showToast(R.string.wallet_send_build_failed);
                    return;
                }

                // pendingBackup is cleared only on success; when error is non-null the branch
                // returns first and leaves it set.
                fragment.pendingBackup = null;
                fragment.updateUi();
                fragment.loadWalletData();
                fragment.infoText.setText(R.string.wallet_change_derivation);
                return;
            }

            // Covers kind 4 from KeyUnlockTask's unlock path and any other value; this branch sets
            // no info text.
            default: {
                WalletFragment fragment = this.fragment;
                if (this.error != null) {
                    fragment.showToast(R.string.wallet_send_build_failed);
                    return;
                }

                fragment.updateUi();
                fragment.loadWalletData();
                return;
            }
        }
    }
}
