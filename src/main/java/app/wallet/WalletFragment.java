/*
 * Runs the wallet screen: lock state, address with QR code, balance, UTXOs and the send form. Two
 * API clients are created when the view exists; one of them, explorer, serves the address and UTXO
 * lookups whose responses go to WalletResponseCallback. Each button and activity result is sent to
 * WalletClickListener or WalletResultCallback with an integer code that picks the action. Slow
 * work can go to a single-thread executor, and delayed tasks go to a main-thread handler. Actions
 * that need the user's identity are stored in pendingAction before a biometric or
 * device-credential prompt.
 */
package app.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.biometric.BiometricPrompt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import auth.AuthenticatorChecks;
import compat.DialogParams;
import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResultLauncher;
import com.journeyapps.barcodescanner.ScanContract;
import androidx.core.content.ContextCompat;
import client.ApiClient;
import deferred.DeferredTask;
import dialog.DialogBuilder;
import androidx.core.os.ExecutorCompat;
import common.RefreshTask;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import support.DismissListener;
import text.StringHelper;
import wallet.BuiltTransaction;
import wallet.Utxo;
import wallet.VmeshWallet;
import wallet.Wallet;
import wallet.WalletBackup;

public final class WalletFragment extends Fragment {
    /**
     * Set in onViewCreated; updateUi and loadWalletData read these clients, so they must not run
     * before the view is created.
     */
    public ApiClient wallet;
    public ApiClient explorer;

    /**
     * The launchers are registered during construction because AndroidX requires registration
     * before the fragment is started. Each result goes to WalletResultCallback with its own code
     * (1, 6, 3).
     */
    public final ActivityResultLauncher scanLauncher = registerForActivityResult(
            new ScanContract(),
            new WalletResultCallback(this, 1));

    public final ActivityResultLauncher importLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            new WalletResultCallback(this, 6));

    public final ActivityResultLauncher exportLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument("application/json"),
            new WalletResultCallback(this, 3));

    public Chip statusChip;
    public TextView addressText;
    public ImageView qrImage;
    public TextView balanceText;
    public TextView immatureText;
    public TextView utxoText;
    public TextView infoText;
    public TextView errorText;

    public TextInputEditText addressInput;
    public TextInputEditText amountInput;
    public TextInputEditText feeRateInput;

    public SwipeRefreshLayout refreshLayout;
    public MaterialButton unlockButton;
    public MaterialButton biometricUnlockButton;
    public MaterialButton lockButton;
    public MaterialButton biometricToggleButton;
    public MaterialButton sendButton;
    public MaterialButton showPhraseButton;

    /**
     * Replaced with parsed results elsewhere; cleared when the wallet has no address.
     */
    public ArrayList<Utxo> utxoList = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs one task at a time, in submission order. It is a field, so it outlives view recreation
     * and is shut down only in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * First posted 30 s after the view is created and removed in onDestroyView, so it never runs
     * against destroyed views.
     */
    public final RefreshTask refreshRunnable = new RefreshTask(18, this);

    /**
     * Set by authenticate just before the prompt, because DeferredActionCallback receives only
     * this fragment.
     */
    public Runnable pendingAction;
    public WalletBackup pendingBackup;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131492915, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Both clients are built here, before any view binding, since updateUi reads wallet right
        // below.
        this.wallet = new ApiClient(requireContext(), 16);
        this.explorer = new ApiClient(requireContext(), 13);
        this.bindViews(view);
        this.bindClicks(view);

        this.refreshLayout.setColorSchemeResources(2131100423);
        this.refreshLayout.setOnRefreshListener(new WalletResultCallback(this, 0));

        // The "pay_address" and "pay_amount" arguments prefill the send form. Missing or empty
        // values leave the fields as they are.
        BaseBundle bundle = this.getArguments();
        if (bundle != null) {
            String recipientAddress = bundle.getString("pay_address", "");
            String amount = bundle.getString("pay_amount", "");
            if (!recipientAddress.isEmpty()) {
                this.addressInput.setText(recipientAddress);
            }
            if (!amount.isEmpty()) {
                this.amountInput.setText(amount);
            }
        }

        this.updateUi();
        this.loadWalletData();
        // Removing first keeps a recreated view from leaving two refreshes pending.
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.postDelayed(this.refreshRunnable, 30000L);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // FLAG_SECURE keeps the wallet screen out of screenshots and recents.
        this.requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Lock state can change while the screen is paused, so the buttons and status are re-read
        // on every resume.
        updateUi();
    }

    @Override
    public final void onDestroyView() {
        // Clearing the flag lets other screens in the same activity be captured again. The refresh
        // is also stopped, since it would touch views that are gone.
        this.requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        this.handler.removeCallbacks(this.refreshRunnable);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Tasks already queued still finish after shutdown; new submissions are rejected.
        this.executor.shutdown();
        super.onDestroy();
    }

    private void bindViews(View view) {
        this.statusChip = view.findViewById(2131296792);
        this.addressText = view.findViewById(2131296789);
        this.balanceText = view.findViewById(2131296695);
        this.immatureText = view.findViewById(2131296480);
        this.utxoText = view.findViewById(2131296780);
        this.infoText = view.findViewById(2131296790);
        this.errorText = view.findViewById(2131296678);
        this.qrImage = view.findViewById(2131296791);
        this.addressInput = view.findViewById(2131296679);
        this.amountInput = view.findViewById(2131296677);
        this.feeRateInput = view.findViewById(2131296438);
        this.refreshLayout = view.findViewById(2131296793);
        this.unlockButton = view.findViewById(2131296776);
        this.biometricUnlockButton = view.findViewById(2131296345);
        this.lockButton = view.findViewById(2131296505);
        this.biometricToggleButton = view.findViewById(2131296344);
        this.sendButton = view.findViewById(2131296644);
        this.showPhraseButton = view.findViewById(2131296683);
    }

    /**
     * Codes 0 to 17 are each used exactly once, and the code alone selects what
     * WalletClickListener does.
     */
    private void bindClicks(View view) {
        view.findViewById(2131296387).setOnClickListener(new WalletClickListener(this, 12));
        view.findViewById(2131296481).setOnClickListener(new WalletClickListener(this, 3));
        view.findViewById(2131296639).setOnClickListener(new WalletClickListener(this, 4));
        view.findViewById(2131296638).setOnClickListener(new WalletClickListener(this, 5));
        this.unlockButton.setOnClickListener(new WalletClickListener(this, 6));
        this.biometricUnlockButton.setOnClickListener(new WalletClickListener(this, 7));
        this.lockButton.setOnClickListener(new WalletClickListener(this, 8));
        view.findViewById(2131296382).setOnClickListener(new WalletClickListener(this, 9));
        view.findViewById(2131296594).setOnClickListener(new WalletClickListener(this, 10));
        view.findViewById(2131296655).setOnClickListener(new WalletClickListener(this, 11));
        view.findViewById(2131296532).setOnClickListener(new WalletClickListener(this, 13));
        this.sendButton.setOnClickListener(new WalletClickListener(this, 14));
        view.findViewById(2131296338).setOnClickListener(new WalletClickListener(this, 15));
        view.findViewById(2131296364).setOnClickListener(new WalletClickListener(this, 16));
        view.findViewById(2131296685).setOnClickListener(new WalletClickListener(this, 17));
        this.showPhraseButton.setOnClickListener(new WalletClickListener(this, 0));
        this.biometricToggleButton.setOnClickListener(new WalletClickListener(this, 1));
        view.findViewById(2131296396).setOnClickListener(new WalletClickListener(this, 2));
    }

    public final void updateUi() {
        boolean hasWallet = this.wallet.hasWallet();
        boolean unlocked = hasWallet && Wallet.isUnlocked();
        // The chip has three states: no wallet, unlocked, or locked. Unlocked already implies that
        // a wallet exists.
        this.statusChip.setText(!hasWallet ? 2131886410 : (unlocked ? 2131886459 : 2131886406));

        this.lockButton.setEnabled(unlocked);
        this.unlockButton.setEnabled(hasWallet && !unlocked);
        // Biometric unlock is shown only for a locked wallet that has biometrics enabled. Changing
        // that setting needs an unlocked wallet.
        this.biometricUnlockButton.setVisibility(hasWallet && !unlocked && VmeshWallet.isBiometricEnabled(this.wallet.prefs) ? View.VISIBLE : View.GONE);
        this.biometricToggleButton.setEnabled(hasWallet && unlocked);
        this.biometricToggleButton.setText(VmeshWallet.isBiometricEnabled(this.wallet.prefs) ? 2131886389 : 2131886390);
        this.sendButton.setEnabled(hasWallet && unlocked);
        // The phrase button is both hidden and disabled when no recovery phrase is stored.
        this.showPhraseButton.setVisibility(hasWallet && this.wallet.hasRecoveryPhrase() ? View.VISIBLE : View.GONE);
        this.showPhraseButton.setEnabled(hasWallet && this.wallet.hasRecoveryPhrase());

        if (!hasWallet) {
            this.infoText.setText(2131886395);
        } else if (this.wallet.hasRecoveryPhrase()) {
            this.infoText.setText(this.getString(2131886394, this.wallet.getRecoveryLabel()));
        } else {
            this.infoText.setText(2131886404);
        }

        String address = this.wallet.getAddress();
        this.addressText.setText(address.isEmpty() ? "\u2014" : address);
        // With no address, the QR image is cleared and the method stops. An encoding failure below
        // leaves the previous image in place.
        if (address.isEmpty()) {
            this.qrImage.setImageDrawable(null);
            return;
        }
        try {
            this.qrImage.setImageBitmap(new BarcodeEncoder().encodeBitmap(address, BarcodeFormat.QR_CODE, 512, 512));
        } catch (Exception ignored) {
        }
    }

    /**
     * With no address, every figure shows an em dash, the UTXO list is emptied and the spinner
     * stops. Otherwise the spinner starts and two lookups run: the address summary (code 0) and
     * its UTXOs (code 1).
     */
    public final void loadWalletData() {
        String address = this.wallet.getAddress();
        if (address.isEmpty()) {
            this.balanceText.setText("\u2014");
            this.immatureText.setText("\u2014");
            this.utxoText.setText("\u2014");
            this.utxoList.clear();
            this.refreshLayout.setRefreshing(false);
            return;
        }
        this.refreshLayout.setRefreshing(true);
        String encodedAddress;
        try {
            encodedAddress = URLEncoder.encode(address, "UTF-8");
        } catch (Exception exception) {
            // If encoding fails, the raw address is used in the path.
            encodedAddress = address;
        }
        this.explorer.requester.get("/address/" + encodedAddress, -1L, new WalletResponseCallback(this, 0));
        this.explorer.requester.get("/utxos/" + encodedAddress, -1L, new WalletResponseCallback(this, 1));
    }

    /**
     * Reads the "unspents" array, or "utxos" if that is missing; with neither, the list is empty.
     * Entries that are not objects, or that have "spendable" set to false, are skipped; a missing
     * flag counts as spendable. The value comes from "sats" when present, otherwise from parsing
     * "amount". An entry with a missing txid or vout, or a bad amount, is dropped without error.
     */
    public static ArrayList<Utxo> parseUtxos(WalletFragment walletFragment, JSONObject json) {
        JSONArray array = json.optJSONArray("unspents");
        if (array == null) {
            array = json.optJSONArray("utxos");
        }
        ArrayList<Utxo> utxos = new ArrayList<>();
        if (array == null) {
            return utxos;
        }
        for (int i = 0; i < array.length(); ++i) {
            JSONObject item = array.optJSONObject(i);
            if (item == null || !item.optBoolean("spendable", true)) continue;
            try {
                long sats = item.has("sats") ? item.getLong("sats") : VmeshWallet.parseAmount(String.valueOf(item.opt("amount")));
                utxos.add(new Utxo(item.getString("txid"), item.getInt("vout"), sats));
            } catch (Exception ignored) {
            }
        }
        return utxos;
    }

    /**
     * Builds a confirmation showing the recipient, amount, fee, total, input count and fee rate.
     * Confirming hands the built transaction to ActionDialogClickListener (code 2); cancelling
     * goes to WalletDialogClickListener. The dismiss listener runs however the dialog closes.
     */
    public static void showFeeDialog(WalletFragment fragment, String address, BuiltTransaction tx) {
        String message = fragment.getString(2131886442) + ":\n" + address + "\n\n" + fragment.getString(2131886440) + ": " + VmeshWallet.formatAmount(tx.amount) + " VMESH\n" + fragment.getString(2131886443) + ": " + VmeshWallet.formatAmount(tx.fee) + " VMESH\n" + fragment.getString(2131886441) + ": " + VmeshWallet.formatAmount(tx.total) + " VMESH\n" + fragment.getString(2131886444) + ": " + tx.inputs.size() + "\n\n" + tx.feeRate + " sat/vB";
        DialogBuilder builder = new DialogBuilder(fragment.requireContext());
        builder.setTitle(2131886450);
        DialogParams params = builder.params;
        params.message = message;
        builder.setNegativeButton(2131886380, new WalletDialogClickListener(2, fragment));
        builder.setPositiveButton(2131886449, new ActionDialogClickListener(fragment, tx, 2));
        params.onDismissListener = new DismissListener(1, fragment);
        builder.show();
    }

    public final void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) this.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, text);
        PersistableBundle bundle = new PersistableBundle();
        int sdk = Build.VERSION.SDK_INT;
        // This extra marks the clip as sensitive, so newer Android versions hide its content in
        // the clipboard preview.
        bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
        clipData.getDescription().setExtras(bundle);
        clipboard.setPrimaryClip(clipData);
        // On Android 13 and later the system shows its own copy confirmation, so the toast is
        // shown only on API 32 and below.
        if (sdk <= Build.VERSION_CODES.S_V2) {
            this.showToast(2131886141);
        }
        // Clears the copied value again after a minute.
        this.handler.postDelayed(new DeferredTask(this, clipboard, text), 60000L);
    }

    public final LinearLayout createDialogContainer() {
        LinearLayout linearLayout = new LinearLayout(this.requireContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp is converted to pixels for the side padding; at density 2.0 that is 40 px. The top
        // padding of 8 is raw pixels.
        int dp = (int) (20.0f * this.getResources().getDisplayMetrics().density);
        linearLayout.setPadding(dp, 8, dp, 0);
        return linearLayout;
    }

    public final EditText createInputField(int hint, boolean password) {
        EditText editText = new EditText(this.requireContext());
        editText.setHint(hint);
        editText.setSingleLine(true);
        // Password fields mask input. Other fields turn off suggestions. All of them are kept out
        // of autofill and out of the keyboard's personalized learning.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 8;
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    public final int getFeeRate() {
        try {
            // The rate is clamped to 1..1000: "5000" gives 1000 and "0" gives 1. Empty or
            // non-numeric text resets the field to "1" and returns 1.
            return Math.max(1, Math.min(1000, Integer.parseInt(readText(this.feeRateInput))));
        } catch (Exception exception) {
            this.feeRateInput.setText("1");
            return 1;
        }
    }

    public final void postDialogAction(AlertDialog dialog, Runnable runnable) {
        // The dialog and action are queued on the main handler instead of running inside the
        // current callback.
        this.handler.post(new DeferredTask(this, dialog, runnable, 9));
    }

    public final String readBackupFile(Uri uri) throws IOException {
        // The stream is closed by try-with-resources on every path, including the size-limit
        // throw.
        try (InputStream inputStream = this.requireContext().getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                throw new IllegalStateException("Cannot open backup");
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] array = new byte[4096];
            int n;
            int size = 0;
            while ((n = inputStream.read(array)) >= 0) {
                // The limit is checked before each chunk is stored. Exactly 131072 bytes pass; one
                // byte more throws. The bytes are then decoded as UTF-8.
                if ((size += n) > 131072) {
                    throw new IllegalArgumentException("Backup file too large");
                }
                outputStream.write(array, 0, n);
            }
            return outputStream.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Returns an empty array when the field has no text.
     */
    public static char[] readChars(EditText editText) {
        return editText.getText() == null ? new char[0] : editText.getText().toString().toCharArray();
    }

    /**
     * The text is trimmed; when the field has no text, the result is "".
     */
    public static String readText(TextInputEditText textInputEditText) {
        return textInputEditText.getText() == null ? "" : textInputEditText.getText().toString().trim();
    }

    public final void authenticate(Runnable runnable) {
        Context context = this.requireContext();
        BiometricManager biometricManager = BiometricManager.from(context);
        // Without strong biometrics or a device credential available, the user gets a toast, and
        // the action is neither stored nor run.
        if (biometricManager.canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL) != BiometricManager.BIOMETRIC_SUCCESS) {
            this.showToast(2131886379);
            return;
        }
        this.pendingAction = runnable;
        Context executorContext = this.requireContext();
        int sdk = Build.VERSION.SDK_INT;
        Executor callbackExecutor;
        // Either way, the prompt's callbacks arrive on the main thread: from the main executor on
        // API 28 and later, otherwise from a main-looper handler.
        if (sdk >= Build.VERSION_CODES.P) {
            callbackExecutor = ContextCompat.getMainExecutor(executorContext);
        } else {
            Handler mainHandler = new Handler(executorContext.getMainLooper());
            callbackExecutor = ExecutorCompat.create(mainHandler);
        }
        DeferredActionCallback callback = new DeferredActionCallback(this);
        BiometricPrompt prompt = new BiometricPrompt(this, callbackExecutor, callback);
        String title = this.getString(2131886378);
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!AuthenticatorChecks.isSupportedCombination(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)) {
            String error = StringHelper.concat("Authenticator combination is unsupported on API ", sdk,
                    ": BIOMETRIC_STRONG | DEVICE_CREDENTIAL");
            throw new IllegalArgumentException(error);
        }
        // No negative text is supplied, so these checks pass only when device credential is
        // allowed. If it is not, the first check throws.
        boolean credentialAllowed = AuthenticatorChecks.allowsDeviceCredential(BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
        if (TextUtils.isEmpty(null) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(null) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title).setAllowedAuthenticators(BIOMETRIC_STRONG | DEVICE_CREDENTIAL).build();
        prompt.authenticate(promptInfo);
    }

    /**
     * The intro text depends on whether the phrase was just created. The positive button passes
     * the phrase to ActionDialogClickListener (code 1); the negative button only closes the
     * dialog.
     */
    public final void showPhraseDialog(String phrase, String path, boolean created) {
        String intro = this.getString(created ? 2131886430 : 2131886434);
        DialogBuilder builder = new DialogBuilder(this.requireContext());
        builder.setTitle(2131886432);
        builder.params.message = intro + "\n\n" + phrase + "\n\n" + this.getString(2131886431, path);
        builder.setNegativeButton(2131886383, null);
        builder.setPositiveButton(2131886428, new ActionDialogClickListener(this, phrase, 1));
        builder.show();
    }

    public final void showError(Exception exception) {
        // An exception without a message shows a fallback string instead.
        this.errorText.setText(exception.getMessage() == null ? this.getString(2131886152) : exception.getMessage());
    }

    /**
     * A null throwable is not logged. A null, empty or blank message shows a fallback, both in
     * errorText and in the dialog.
     */
    public final void showFailure(Throwable th) {
        if (th != null) {
            Log.e("VargaMeshWallet", "Wallet operation failed", th);
        }
        String errorMessage = th == null || th.getMessage() == null || th.getMessage().trim().isEmpty()
                ? this.getString(2131886413) : th.getMessage();
        this.errorText.setText(errorMessage);
        DialogBuilder builder = new DialogBuilder(this.requireContext());
        builder.setTitle(2131886455);
        builder.params.message = this.getString(2131886414, errorMessage);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * The dialog ignores back presses and outside taps, so the caller must dismiss the returned
     * dialog itself.
     */
    public final AlertDialog showProgressDialog(int title) {
        DialogBuilder builder = new DialogBuilder(this.requireContext());
        builder.setTitle(title);
        DialogParams params = builder.params;
        params.message = params.context.getText(2131886192);
        params.cancelable = false;
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public final void showToast(int messageId) {
        Toast.makeText(this.requireContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * OK hands the field to PasswordReadClickListener, which passes it on to the consumer; cancel
     * closes the dialog without calling the consumer.
     */
    public final void showPasswordDialog(int title, CharArrayConsumer consumer) {
        EditText editText = this.createInputField(2131886415, true);
        LinearLayout linearLayout = this.createDialogContainer();
        linearLayout.addView(editText);
        DialogBuilder builder = new DialogBuilder(this.requireContext());
        builder.setTitle(title);
        builder.params.view = linearLayout;
        builder.setNegativeButton(2131886380, null);
        builder.setPositiveButton(2131886383, new PasswordReadClickListener(this, consumer, editText));
        builder.show();
    }
}
