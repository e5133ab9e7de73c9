package host;

import android.app.Activity;

/** Hands an activity to app.wallet.WalletDialogClickListener, whose other modes finish it. */
public final class HostHolder {
    public Activity activity;
}
