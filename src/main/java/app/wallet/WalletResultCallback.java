/*
 * Receives results for the wallet screen through three interfaces; the kind fixed at construction
 * picks the branch. Activity results handle a scan (1), a backup export (3) or, for any other
 * kind, a backup import. A pull to refresh reloads wallet data. Passwords typed into a dialog
 * restore a backup (2) or start an unlock task (4 and the rest). Import takes two steps: the
 * picked file is parsed into fragment.pendingBackup and a password prompt opens with a new kind-2
 * callback, whose consume then runs a BackgroundTask on that backup. Password kinds show a
 * progress dialog and pass the work to the fragment's executor.
 */
package app.wallet;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import com.journeyapps.barcodescanner.ScanIntentResult;
import android.util.Pair;
import tasks.BackgroundTask;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import wallet.Wallet;
import wallet.WalletBackup;
import wallet.VmeshWallet;

public final class WalletResultCallback implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback, CharArrayConsumer {
    public final int kind;
    public final WalletFragment fragment;

    public WalletResultCallback(WalletFragment walletFragment, int kind) {
        this.kind = kind;
        this.fragment = walletFragment;
    }

    @Override
    public void onActivityResult(Object value) {
        switch (kind) {
            case 1: {
                ScanIntentResult result = (ScanIntentResult) value;
                String contents = result.getContents();
                // Null contents, for example when the scan is cancelled, end the branch with no
                // toast.
                if (contents != null) {
                    String text = contents.trim();
                    boolean isAddress = false;
                    try {
                        VmeshWallet.validateAddress(text);
                        isAddress = true;
                    } catch (Exception e) {
                        // not a plain address, try the payment URI form
                    }
                    Pair target = null;
                    if (isAddress) {
                        target = new Pair(text, null);
                    } else {
                        try {
                            Uri uri = Uri.parse(text);
                            // The scheme is compared case-insensitively, so "VARGAMESH:" is
                            // accepted as well.
                            if ("vargamesh".equalsIgnoreCase(uri.getScheme())) {
                                String schemeSpecificPart = uri.getSchemeSpecificPart();
                                if (schemeSpecificPart != null) {
                                    int queryStart = schemeSpecificPart.indexOf('?');
                                    String address = (queryStart >= 0 ? schemeSpecificPart.substring(0, queryStart)
                                            : schemeSpecificPart).replace("//", "").trim();
                                    String amount = null;
                                    if (queryStart >= 0) {
                                        String[] params = schemeSpecificPart.substring(queryStart + 1).split("&");
                                        for (String param : params) {
                                            int separator = param.indexOf('=');
                                            // separator > 0 skips parameters with an empty name or
                                            // no '='. The name match ignores case, and a later
                                            // amount parameter overwrites an earlier one.
                                            if (separator > 0 && "amount".equalsIgnoreCase(param.substring(0, separator))) {
                                                // Uri.decode turns percent escapes back into
                                                // characters, e.g. "1%2E5" becomes "1.5".
                                                amount = Uri.decode(param.substring(separator + 1));
                                            }
                                        }
                                    }
                                    target = new Pair(address, amount);
                                }
                            }
                        } catch (Exception e) {
                            // unreadable scan content
                        }
                    }
                    // The address is checked again here, because a URI's address was never
                    // validated; content that is neither a valid address nor a parsable URI ends
                    // at the single toast below.
                    if (target != null) {
                        String address = (String) target.first;
                        boolean valid = true;
                        try {
                            VmeshWallet.validateAddress(address);
                        } catch (Exception e) {
                            valid = false;
                        }
                        if (valid) {
                            this.fragment.addressInput.setText(address);
                            String amount = (String) target.second;
                            // An empty or missing amount leaves whatever amount the user had
                            // already typed.
                            if (amount != null && !amount.isEmpty()) {
                                this.fragment.amountInput.setText(amount);
                            }
                            return;
                        }
                    }
                    this.fragment.showToast(2131886332);
                }
                return;
            }
            case 3: {
                Uri uri = (Uri) value;
                if (uri != null) {
                    // Without a wallet, nothing is written and no message is shown.
                    if (this.fragment.wallet.hasWallet()) {
                        // try-with-resources closes the stream even when writing fails; a null
                        // stream is turned into an exception so it reaches showError like any
                        // other failure.
                        try (OutputStream output = this.fragment.requireContext().getContentResolver().openOutputStream(uri)) {
                            if (output == null) {
                                throw new IllegalStateException("Cannot open backup file");
                            }
                            byte[] bytes = this.fragment.wallet.toBackupJson().getBytes(StandardCharsets.UTF_8);
                            output.write(bytes);
                            fragment.showToast(2131886373);
                        } catch (Exception e) {
                            fragment.showError(e);
                        }
                    }
                }
                return;
            }
            default: {
                Uri uri = (Uri) value;
                if (uri != null) {
                    try {
                        // The parsed backup waits in pendingBackup until the kind 2 password callback
                        // uses it; a read or parse failure shows an error and no prompt.
                        this.fragment.pendingBackup = Wallet.parseBackup(this.fragment.readBackupFile(uri));
                        // The prompt gets a new kind-2 instance, which moves the flow from this
                        // file result to its password step.
                        this.fragment.showPasswordDialog(2131886436, new WalletResultCallback(this.fragment, 2));
                    } catch (Exception e) {
                        this.fragment.showError(e);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads wallet data.
        this.fragment.loadWalletData();
    }

    @Override
    public void consume(char[] password) {
        switch (kind) {
            case 2: {
                WalletFragment walletFragment = this.fragment;
                // Reads the backup stored by the import branch of onActivityResult; it is only set
                // when that parse succeeded.
                WalletBackup backup = walletFragment.pendingBackup;
                AlertDialog progress = walletFragment.showProgressDialog(2131886436);
                // The progress dialog is passed into the task along with the backup and password,
                // together with the mode number 2.
                BackgroundTask task = new BackgroundTask(walletFragment, backup, password, progress, 2);
                walletFragment.executor.execute(task);
                return;
            }
            case 4: {
                WalletFragment walletFragment = this.fragment;
                // Kind 4 comes from WalletClickListener action 0 and uses the same title; it runs
                // KeyUnlockTask kind 1.
                AlertDialog progress = walletFragment.showProgressDialog(2131886452);
                // Both unlock kinds use the same title for the progress dialog as for their
                // password prompt.
                walletFragment.executor.execute(new KeyUnlockTask(1, progress, walletFragment, password));
                return;
            }
            default: {
                WalletFragment walletFragment = this.fragment;
                // Kind 5 comes from WalletClickListener action 6 and uses the same title; it runs
                // KeyUnlockTask kind 0.
                AlertDialog progress = walletFragment.showProgressDialog(2131886457);
                walletFragment.executor.execute(new KeyUnlockTask(0, progress, walletFragment, password));
                return;
            }
        }
    }
}
