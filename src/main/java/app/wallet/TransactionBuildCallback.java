package app.wallet;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import network.ResponseCallback;
import wallet.PrivateKey;
import wallet.BuiltTransaction;
import wallet.Wallet;

/**
 * Receives the UTXO list for a send, builds and signs the transaction with a copy of the private
 * key, then shows the fee dialog. The key copy is wiped afterwards. Any exception is surfaced via
 * {@code fragment.showError} and the send button is re-enabled.
 */
public final class TransactionBuildCallback implements ResponseCallback {

    public final String address;
    public final long amount;
    public final int feeRate;
    public final WalletFragment fragment;

    public TransactionBuildCallback(WalletFragment fragment, String address, long amount, int feeRate) {
        this.fragment = fragment;
        this.address = address;
        this.amount = amount;
        this.feeRate = feeRate;
    }

    @Override
    public final void onError(Exception e) {
        WalletFragment fragment = this.fragment;
        fragment.showError(e);
        // Re-enabled unconditionally here, unlike WalletResponseCallback, which checks the unlock
        // state.
        fragment.sendButton.setEnabled(true);
    }

    @Override
    public final void onSuccess(JSONObject json, boolean fromCache) {
        WalletFragment fragment = this.fragment;
        ArrayList utxos = WalletFragment.parseUtxos(fragment, json);
        byte[] masterPrivateKey = null;
        try {

            masterPrivateKey = Wallet.getKeyCopy();
            BuiltTransaction signed =
                    Wallet.buildTransaction(
                            utxos,
                            this.address,
                            this.amount,
                            this.feeRate,
                            PrivateKey.fromBytes(masterPrivateKey));
            // On success the send button is left unchanged. Only the failure paths re-enable it
            // here.
            WalletFragment.showFeeDialog(fragment, this.address, signed);
        } catch (Exception e) {
            fragment.showError(e);
            fragment.sendButton.setEnabled(true);
        } finally {
            // Wipe the private key copy returned by Wallet.getKeyCopy once signing is done.
            if (masterPrivateKey != null) {
                Arrays.fill(masterPrivateKey, (byte) 0);
            }
        }
    }
}
