/*
 * Turns wallet network responses into WalletFragment UI updates. The same kind selects the branch
 * in both onSuccess and onError. The balance and broadcast paths only write text fields and button
 * state. The UTXO path also replaces fragment.utxoList and stops the refresh indicator on both
 * outcomes. After a successful broadcast, the amount field is emptied and loadWalletData is called
 * again.
 */
package app.wallet;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import de.lorsatec.vargamesh.R;
import network.ResponseCallback;
import wallet.Utxo;
import wallet.VmeshWallet;
import wallet.Wallet;

/**
 * Three-in-one ResponseCallback for {@link WalletFragment}. The discriminator constructor
 * parameter selects behavior:
 *  {@code 0} = balance fetch
 *  {@code 1} = utxo fetch
 *  otherwise = broadcast result
 */
public final class WalletResponseCallback implements ResponseCallback {

    public final int kind;
    public final WalletFragment fragment;

    public WalletResponseCallback(WalletFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onError(Exception e) {
        switch (this.kind) {

            case 0:
                // Only the balance field is reset to a dash; immatureText keeps whatever value it
                // showed before.
                fragment.balanceText.setText("—");
                return;

            case 1: {
                WalletFragment fragment = this.fragment;
                // The list is emptied on error so fragment.utxoList no longer holds the previous
                // fetch's outputs, and the error message takes the place of the UTXO text.
                fragment.utxoList.clear();
                fragment.utxoText.setText(e.getMessage());
                fragment.refreshLayout.setRefreshing(false);
                return;
            }

            default: {
                WalletFragment fragment = this.fragment;
                fragment.showError(e);
                // The send button is re-enabled only while the wallet is unlocked.
                fragment.sendButton.setEnabled(Wallet.isUnlocked());
                return;
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject response, boolean fromCache) {
        switch (this.kind) {

            case 0: {
                // spendable_amount is preferred, total_amount is the fallback, and 0.0 is used if
                // neither is present. For example, a response of {"total_amount": 1.5} shows
                // 1.50000000 VMESH.
                double spendable =
                        response.optDouble(
                                "spendable_amount",
                                response.optDouble("total_amount", 0.0d));
                double immature = response.optDouble("immature_amount", 0.0d);
                WalletFragment fragment = this.fragment;
                // Locale.US keeps a dot as the decimal separator whatever the device locale is,
                // and %.8f always prints eight decimals.
                fragment.balanceText.setText(String.format(Locale.US, "%.8f VMESH", Double.valueOf(spendable)));
                fragment.immatureText.setText(
                        String.format(Locale.US, "%.8f VMESH", Double.valueOf(immature)));
                return;
            }

            case 1: {
                WalletFragment fragment = this.fragment;
                ArrayList utxos = WalletFragment.parseUtxos(fragment, response);
                // The freshly parsed list replaces the old one outright; nothing is merged.
                fragment.utxoList = utxos;
                if (utxos.isEmpty()) {
                    fragment.utxoText.setText(fragment.getString(R.string.wallet_no_utxos));
                } else {
                    StringBuilder sb = new StringBuilder();
                    long total = 0L;
                    for (int i = 0; i < utxos.size(); i++) {
                        Utxo utxo = (Utxo) utxos.get(i);
                        total += utxo.value;
                        // Only the first 20 outputs are listed; the total covers all of them.
                        if (i < 20) {
                            // Each listed line holds the first 14 characters of the txid, an
                            // ellipsis and colon, the output index, and the formatted value.
                            sb.append(utxo.txid, 0, 14).append("…:").append(utxo.vout).append("  ").append(VmeshWallet.formatAmount(utxo.value)).append(" VMESH\n");
                        }
                    }
                    // The footer counts every output. With 25 outputs, 20 lines are listed and the
                    // footer reads 25 UTXO with the sum of all 25 values.
                    sb.append("\n").append(utxos.size()).append(" UTXO · ").append(VmeshWallet.formatAmount(total)).append(" VMESH");
                    fragment.utxoText.setText(sb.toString());
                }

                fragment.refreshLayout.setRefreshing(false);
                return;
            }

            default: {
                // The id is taken from "txid", then from "result", then is empty. An empty id is
                // shown as OK.
                String txid = response.optString("txid", response.optString("result", ""));
                WalletFragment fragment = this.fragment;
                fragment.errorText.setText(
                        fragment.getString(
                                R.string.wallet_broadcast_ok,
                                txid.isEmpty() ? "OK" : txid));

                fragment.amountInput.setText("");
                // Follows the same rule as onError: the button comes back only if the wallet is
                // still unlocked.
                fragment.sendButton.setEnabled(Wallet.isUnlocked());
                fragment.loadWalletData();
                return;
            }
        }
    }
}
