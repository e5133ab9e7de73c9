/*
 * Handles every click on the wallet screen; the action number given at construction picks one
 * branch of onClick. Each branch reads state from the shared WalletFragment, then shows a dialog,
 * starts an activity-result launcher, sends a request or changes wallet state directly. Dialog
 * branches build their fields with the fragment's helpers and pass them to
 * PasswordDialogClickListener, WalletDialogClickListener or ActionDialogClickListener, each with a
 * mode number that selects the flow. Password prompts go through showPasswordDialog with a
 * WalletResultCallback whose kind decides the unlock task to run later.
 */
package app.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import compat.DialogParams;
import de.lorsatec.vargamesh.MainActivity;
import dialog.DialogBuilder;
import scan.ScanRequest;
import androidx.biometric.BiometricManager;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import wallet.Wallet;
import wallet.PrivateKey;
import wallet.Utxo;
import wallet.VmeshWallet;

public final class WalletClickListener implements View.OnClickListener {
    /**
     * Actions 0 to 16 have their own branches; any other value shows the private-key dialog in the
     * default branch.
     */
    public final int action;
    public final WalletFragment fragment;

    public WalletClickListener(WalletFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // Action 0 prompts only when a wallet exists and has a recovery phrase; otherwise
                // the click does nothing.
                if (this.fragment.wallet.hasWallet() && this.fragment.wallet.hasRecoveryPhrase()) {
                    this.fragment.showPasswordDialog(2131886452, new WalletResultCallback(this.fragment, 4));
                }
                return;
            case 1: {
                // Action 1 toggles biometric unlock. A locked wallet only gets a toast, an enabled
                // setting is cleared at once, and enabling first checks that the device can
                // authenticate.
                if (!Wallet.isUnlocked()) {
                    this.fragment.showToast(2131886407);
                } else if (VmeshWallet.isBiometricEnabled(this.fragment.wallet.prefs)) {
                    VmeshWallet.clearBiometric(this.fragment.wallet.prefs);
                    this.fragment.updateUi();
                    this.fragment.showToast(2131886376);
                } else {
                    Context context = this.fragment.requireContext();
                    // BIOMETRIC_SUCCESS means biometric or credential authentication is available
                    // right now.
                    if (BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
                        // Hands the next step to authenticate as WalletSaveRunnable mode 0; action
                        // 7 uses mode 1 of the same class.
                        this.fragment.authenticate(new WalletSaveRunnable(this.fragment, 0));
                    } else {
                        this.fragment.showToast(2131886379);
                    }
                }
                return;
            }
            case 2: {
                // Action 2 asks for confirmation first; only the positive button runs
                // WalletDialogClickListener mode 0, and the negative button has no listener, so it
                // just closes the dialog.
                if (this.fragment.wallet.hasWallet()) {
                    DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
                    builder.setTitle(2131886387);
                    DialogParams params = builder.params;
                    params.message = params.context.getText(2131886388);
                    builder.setNegativeButton(2131886380, null);
                    builder.setPositiveButton(2131886387, new WalletDialogClickListener(0, this.fragment));
                    builder.show();
                }
                return;
            }
            case 3: {
                // Action 3 imports a private key. PasswordDialogClickListener takes the password,
                // the confirmation and then the key field with mode 0, which is not the order the
                // fields appear on screen.
                ViewGroup container = this.fragment.createDialogContainer();
                EditText keyField = this.fragment.createInputField(2131886462, false);
                container.addView(keyField);
                EditText passwordField = this.fragment.createInputField(2131886415, true);
                container.addView(passwordField);
                EditText confirmField = this.fragment.createInputField(2131886421, true);
                container.addView(confirmField);
                DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
                builder.setTitle(2131886398);
                builder.params.view = container;
                builder.setNegativeButton(2131886380, null);
                builder.setPositiveButton(2131886383, new PasswordDialogClickListener(this.fragment, passwordField, confirmField, keyField, 0));
                builder.show();
                return;
            }
            case 4:
                // Lets the picker offer both JSON and plain-text files as backup sources.
                this.fragment.importLauncher.launch(new String[]{"application/json", "text/plain"});
                return;
            case 5: {
                ViewGroup container = this.fragment.createDialogContainer();
                // The recovery-phrase field is built here rather than with createInputField,
                // because it needs several lines and top-aligned text.
                EditText phraseField = new EditText(this.fragment.requireContext());
                phraseField.setHint(2131886433);
                phraseField.setSingleLine(false);
                phraseField.setMinLines(4);
                phraseField.setMaxLines(7);
                phraseField.setGravity(Gravity.TOP | Gravity.START);
                // NO_SUGGESTIONS keeps the keyboard from offering word suggestions for the phrase.
                phraseField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // keep autofill away from this field and its children
                phraseField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
                // no personalized learning by the keyboard
                phraseField.setImeOptions(phraseField.getImeOptions() | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
                // The 8 margin is in pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 8;
                phraseField.setLayoutParams(layoutParams);
                container.addView(phraseField);
                EditText passwordField = this.fragment.createInputField(2131886415, true);
                container.addView(passwordField);
                EditText confirmField = this.fragment.createInputField(2131886421, true);
                container.addView(confirmField);
                DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
                builder.setTitle(2131886437);
                builder.params.view = container;
                builder.setNegativeButton(2131886380, null);
                // Mode 2 uses the same argument order as mode 0, with the phrase field in the last
                // place.
                builder.setPositiveButton(2131886383, new PasswordDialogClickListener(this.fragment, passwordField, confirmField, phraseField, 2));
                builder.show();
                return;
            }
            case 6:
                // Action 6 needs an existing wallet; without one it shows a toast and no password
                // prompt.
                if (!this.fragment.wallet.hasWallet()) {
                    this.fragment.showToast(2131886409);
                    return;
                }
                this.fragment.showPasswordDialog(2131886457, new WalletResultCallback(this.fragment, 5));
                return;
            case 7:
                // Action 7 does nothing at all when biometric unlock is not enabled.
                if (VmeshWallet.isBiometricEnabled(this.fragment.wallet.prefs)) {
                    this.fragment.authenticate(new WalletSaveRunnable(this.fragment, 1));
                }
                return;
            case 8:
                // updateUi runs after lock so the screen shows the locked state straight away.
                Wallet.lock();
                this.fragment.updateUi();
                return;
            case 9: {
                String address = this.fragment.wallet.getAddress();
                // An empty address means there is nothing to copy, so no clip is set and no toast
                // is shown.
                if (!address.isEmpty()) {
                    ((ClipboardManager) this.fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("VMESH address", address));
                    this.fragment.showToast(2131886141);
                }
                return;
            }
            case 10: {
                String address = this.fragment.wallet.getAddress();
                // The instanceof check is false when getActivity returns null, so a detached
                // fragment skips both the route and the tab change; pendingRoute is set before the
                // tab is selected.
                if (!address.isEmpty() && this.fragment.getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) this.fragment.getActivity();
                    activity.pendingRoute = address;
                    activity.bottomNavigation.setSelectedItemId(2131296571);
                }
                return;
            }
            case 11: {
                ScanRequest request = new ScanRequest();
                String prompt = this.fragment.getString(2131886337);
                HashMap extras = request.extras;
                // The prompt is added only when non-null; beep and orientation lock are both
                // turned off, and only QR codes are scanned.
                if (prompt != null) {
                    extras.put("PROMPT_MESSAGE", prompt);
                }
                Boolean disabled = Boolean.FALSE;
                extras.put("BEEP_ENABLED", disabled);
                extras.put("SCAN_ORIENTATION_LOCKED", disabled);
                request.formats = Arrays.asList(new String[]{"QR_CODE"});
                this.fragment.scanLauncher.launch(request);
                return;
            }
            case 12: {
                // Action 12 shows a two-item list whose item clicks go to
                // WalletDialogClickListener mode 1; the dialog has no positive button.
                String[] items = new String[2];
                items[0] = this.fragment.getString(2131886425);
                items[1] = this.fragment.getString(2131886426);
                DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
                builder.setTitle(2131886427);
                WalletDialogClickListener listener = new WalletDialogClickListener(1, this.fragment);
                DialogParams params = builder.params;
                params.items = items;
                params.itemClickListener = listener;
                builder.setNegativeButton(2131886380, null);
                builder.show();
                return;
            }
            case 13: {
                // With no UTXOs loaded, the click starts a reload and shows a toast, and the user
                // must tap again once data is in.
                if (this.fragment.utxoList.isEmpty()) {
                    this.fragment.loadWalletData();
                    this.fragment.showToast(2131886400);
                } else {
                    int feeRate = this.fragment.getFeeRate();
                    int inputCount = 0;
                    long total = 0L;
                    for (Utxo utxo : this.fragment.utxoList) {
                        // addExact throws ArithmeticException on overflow instead of wrapping to a
                        // wrong total.
                        total = Math.addExact(total, utxo.value);
                        inputCount++;
                    }
                    // spend everything minus the fee for a single-output transaction
                    long maxAmount = inputCount != 0
                            ? Math.max(0L, total - Math.multiplyExact(31L + (inputCount * 68L + 10L),
                            (long) Math.max(1, feeRate)))
                            : 0L;
                    // The fee is (31 + 68 per input + 10) * max(1, feeRate). With 2 UTXOs worth
                    // 100000 in total and a fee rate of 3, the fee is 177 * 3 = 531, so 99469 is
                    // filled in. A fee above the total gives 0, and a fee rate of 0 or below
                    // counts as 1.
                    this.fragment.amountInput.setText(VmeshWallet.formatAmount(maxAmount));
                }
                return;
            }
            case 14: {
                // Action 14 sends funds. A locked wallet gets a toast and a UI refresh instead.
                if (!Wallet.isUnlocked()) {
                    this.fragment.showToast(2131886407);
                    this.fragment.updateUi();
                } else {
                    String recipient = WalletFragment.readText(this.fragment.addressInput);
                    try {
                        // validateAddress reports an invalid address by throwing, so any exception
                        // here means the recipient is rejected.
                        VmeshWallet.validateAddress(recipient);
                    } catch (Exception e) {
                        this.fragment.showToast(2131886402);
                        return;
                    }
                    long amount;
                    try {
                        amount = VmeshWallet.parseAmount(WalletFragment.readText(this.fragment.amountInput));
                        // Zero and negative amounts are turned into an exception, so they get the
                        // same toast as text that does not parse.
                        if (amount <= 0L) {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        this.fragment.showToast(2131886403);
                        return;
                    }
                    int feeRate = this.fragment.getFeeRate();
                    String ownAddress = this.fragment.wallet.getAddress();
                    // Send is disabled before the request starts, so the button cannot start a
                    // second build while it stays disabled.
                    this.fragment.sendButton.setEnabled(false);
                    this.fragment.errorText.setText(2131886192);
                    TransactionBuildCallback callback = new TransactionBuildCallback(this.fragment, recipient, amount, feeRate);
                    StringBuilder path = new StringBuilder("/utxos/");
                    try {
                        // URLEncoder form-encodes the address for the path segment; if encoding
                        // throws, the raw address is used.
                        ownAddress = URLEncoder.encode(ownAddress, "UTF-8");
                    } catch (Exception e) {
                        // fall back to the unencoded address
                    }
                    // TransactionBuildCallback carries the recipient, amount and fee rate checked
                    // above and receives the UTXO list for the wallet's own address.
                    this.fragment.explorer.requester.get(path.append(ownAddress).toString(), -1L, callback);
                }
                return;
            }
            case 15:
                // Action 15 exports a backup and needs an existing wallet, as action 6 does.
                if (!this.fragment.wallet.hasWallet()) {
                    this.fragment.showToast(2131886409);
                } else {
                    this.fragment.exportLauncher.launch(this.fragment.getString(2131886372));
                }
                return;
            case 16: {
                // Action 16 changes the password. Mode 1 takes the current, new and confirmation
                // fields in screen order, unlike modes 0 and 2.
                if (this.fragment.wallet.hasWallet()) {
                    ViewGroup container = this.fragment.createDialogContainer();
                    EditText currentPasswordField = this.fragment.createInputField(2131886417, true);
                    container.addView(currentPasswordField);
                    EditText newPasswordField = this.fragment.createInputField(2131886420, true);
                    container.addView(newPasswordField);
                    EditText confirmField = this.fragment.createInputField(2131886421, true);
                    container.addView(confirmField);
                    DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
                    builder.setTitle(2131886381);
                    builder.params.view = container;
                    builder.setNegativeButton(2131886380, null);
                    builder.setPositiveButton(2131886383, new PasswordDialogClickListener(this.fragment, currentPasswordField, newPasswordField, confirmField, 1));
                    builder.show();
                }
                return;
            }
            default: {
                // The default branch shows the private key in WIF form, only while the wallet is
                // unlocked. The dialog message depends on whether a recovery phrase exists, and
                // the positive button passes the encoded key to ActionDialogClickListener mode 0.
                if (Wallet.isUnlocked()) {
                    byte[] keyBytes = null;
                    try {
                        keyBytes = Wallet.getKeyCopy();
                        String encodedKey = PrivateKey.fromBytes(keyBytes).toWif();
                        int messageId = this.fragment.wallet.hasRecoveryPhrase() ? 2131886396 : 2131886463;
                        DialogBuilder builder = new DialogBuilder(this.fragment.requireContext());
                        builder.setTitle(2131886462);
                        builder.params.message = this.fragment.getString(messageId) + "\n\n" + encodedKey;
                        builder.setNegativeButton(2131886380, null);
                        builder.setPositiveButton(2131886391, new ActionDialogClickListener(this.fragment, encodedKey, 0));
                        builder.show();
                    } catch (Exception e) {
                        this.fragment.showError(e);
                    } finally {
                        // wipe the raw key bytes from memory
                        if (keyBytes != null) {
                            // The finally block zeroes the copied bytes even when encoding or the
                            // dialog throws.
                            Arrays.fill(keyBytes, (byte) 0);
                        }
                    }
                    return;
                }
                this.fragment.showToast(2131886407);
                return;
            }
        }
    }
}
