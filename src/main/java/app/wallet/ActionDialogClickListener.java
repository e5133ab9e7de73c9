package app.wallet;

import android.content.DialogInterface;

import org.json.JSONObject;

import client.ApiClient;
import network.CachedRequester;
import requests.FetchRunnable;
import wallet.BuiltTransaction;

/**
 * Mode 0 and 1 copy the String value to the clipboard under different labels. Any other mode
 * treats value as a BuiltTransaction and broadcasts its hex.
 */
public final class ActionDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WalletFragment fragment;
    public final Object value;

    public ActionDialogClickListener(WalletFragment fragment, Object value, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                WalletFragment fragment = this.fragment;
                fragment.copyToClipboard(fragment.getString(2131886462), (String)this.value);
                return;
            }
            case 1: {
                WalletFragment fragment = this.fragment;
                fragment.copyToClipboard(fragment.getString(2131886432), (String)this.value);
                return;
            }
            default: {
                WalletFragment fragment = this.fragment;
                // In the default mode, value must be a BuiltTransaction. Any other type throws here,
                // outside the try, so the callback never hears of it.
                String hex = ((BuiltTransaction)this.value).hex;
                fragment.errorText.setText(2131886192);
                ApiClient apiClient = fragment.explorer;
                WalletResponseCallback walletResponseCallback = new WalletResponseCallback(fragment, 2);
                try {
                    JSONObject request = new JSONObject();
                    request.put("hex", hex);
                    CachedRequester requester = apiClient.requester;
                    FetchRunnable fetchRunnable = new FetchRunnable(requester, request, walletResponseCallback, 3);
                    requester.executor.execute(fetchRunnable);
                } catch (Exception e) {
                    // Failures while building or queuing the request reach the same callback as
                    // fetch errors, so the fragment has one error path.
                    walletResponseCallback.onError(e);
                }
                return;
            }
        }
    }
}
