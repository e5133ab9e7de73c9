package app.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.M_2;
import androidx.fragment.app.S_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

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
import base.AlertParams;
import base.AppDialog;
import base.HostActivity;
import biometric.BiometricChecker;
import content.ContextHelper;
import data.ApiClient;
import deferred.DeferredTask;
import dialog.DialogBuilder;
import executor.MainHandlerExecutor;
import net.CachedFetcher;
import periodic.RefreshTask;
import qr.QrEncoder;
import support.DismissListener;
import text.StringHelper;
import wallet.TransactionPlan;
import wallet.Utxo;
import wallet.VmeshWallet;
import wallet.Wallet;
import wallet.WalletBackup;

public final class WalletFragment extends Fragment {
    public ApiClient api;
    public ApiClient explorer;

    public final androidx.fragment.app.t_2 scanLauncher = L(
            new M_2(6),
            new WalletResultCallback(this, 1));

    public final androidx.fragment.app.t_2 importLauncher = L(
            new M_2(1),
            new WalletResultCallback(this, 3));

    public final androidx.fragment.app.t_2 exportLauncher = L(
            new M_2(2),
            new WalletResultCallback(this, 6));

    public Chip statusChip;
    public TextView addressText;
    public ImageView qrImage;
    public TextView balanceText;
    public TextView receivedText;
    public TextView sentText;
    public TextView stakeText;
    public TextView errorText;

    public TextInputEditText addressInput;
    public TextInputEditText amountInput;
    public TextInputEditText countInput;

    public SwipeRefreshLayout refreshLayout;
    public MaterialButton primaryButton;
    public MaterialButton backupButton;
    public MaterialButton unlockButton;
    public MaterialButton toggleButton;
    public MaterialButton exportButton;
    public MaterialButton stakeButton;

    public ArrayList<Utxo> utxoList = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final RefreshTask refreshRunnable = new RefreshTask(18, this);

    public Runnable pendingAction;
    public WalletBackup pendingTx;

    @Override
    public final View y(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(2131492915, viewGroup, false);
    }

    @Override
    public final void I(View view) {
        this.api = new ApiClient(N(), 16);
        this.explorer = new ApiClient(N(), 13);
        this.bindViews(view);
        this.bindClicks(view);

        this.refreshLayout.setColorSchemeResources(2131100423);
        this.refreshLayout.setOnRefreshListener(new WalletResultCallback(this, 0));

        BaseBundle bundle = this.h_2;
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
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.postDelayed(this.refreshRunnable, 30000L);
    }

    @Override
    public final void E() {
        super.E();
        // FLAG_SECURE keeps the wallet screen out of screenshots and recents.
        this.M().getWindow().addFlags(8192);
        updateUi();
    }

    @Override
    public final void D() {
        this.M().getWindow().clearFlags(8192);
        super.D();
    }

    @Override
    public final void A() {
        this.handler.removeCallbacks(this.refreshRunnable);
        super.A();
    }

    @Override
    public final void z() {
        this.executor.shutdown();
        super.z();
    }

    private void bindViews(View view) {
        this.statusChip = view.findViewById(2131296792);
        this.addressText = view.findViewById(2131296789);
        this.balanceText = view.findViewById(2131296695);
        this.receivedText = view.findViewById(2131296480);
        this.sentText = view.findViewById(2131296780);
        this.stakeText = view.findViewById(2131296790);
        this.errorText = view.findViewById(2131296678);
        this.qrImage = view.findViewById(2131296791);
        this.addressInput = view.findViewById(2131296679);
        this.amountInput = view.findViewById(2131296677);
        this.countInput = view.findViewById(2131296438);
        this.refreshLayout = view.findViewById(2131296793);
        this.primaryButton = view.findViewById(2131296776);
        this.backupButton = view.findViewById(2131296345);
        this.unlockButton = view.findViewById(2131296505);
        this.toggleButton = view.findViewById(2131296344);
        this.exportButton = view.findViewById(2131296644);
        this.stakeButton = view.findViewById(2131296683);
    }

    private void bindClicks(View view) {
        view.findViewById(2131296387).setOnClickListener(new WalletClickListener(this, 12));
        view.findViewById(2131296481).setOnClickListener(new WalletClickListener(this, 3));
        view.findViewById(2131296639).setOnClickListener(new WalletClickListener(this, 4));
        view.findViewById(2131296638).setOnClickListener(new WalletClickListener(this, 5));
        this.primaryButton.setOnClickListener(new WalletClickListener(this, 6));
        this.backupButton.setOnClickListener(new WalletClickListener(this, 7));
        this.unlockButton.setOnClickListener(new WalletClickListener(this, 8));
        view.findViewById(2131296382).setOnClickListener(new WalletClickListener(this, 9));
        view.findViewById(2131296594).setOnClickListener(new WalletClickListener(this, 10));
        view.findViewById(2131296655).setOnClickListener(new WalletClickListener(this, 11));
        view.findViewById(2131296532).setOnClickListener(new WalletClickListener(this, 13));
        this.exportButton.setOnClickListener(new WalletClickListener(this, 14));
        view.findViewById(2131296338).setOnClickListener(new WalletClickListener(this, 15));
        view.findViewById(2131296364).setOnClickListener(new WalletClickListener(this, 16));
        view.findViewById(2131296685).setOnClickListener(new WalletClickListener(this, 17));
        this.stakeButton.setOnClickListener(new WalletClickListener(this, 0));
        this.toggleButton.setOnClickListener(new WalletClickListener(this, 1));
        view.findViewById(2131296396).setOnClickListener(new WalletClickListener(this, 2));
    }

    public final void updateUi() {
        boolean hasWallet = this.api.hasWallet();
        boolean unlocked = hasWallet && Wallet.isUnlocked();
        this.statusChip.setText(!hasWallet ? 2131886410 : (unlocked ? 2131886459 : 2131886406));

        this.unlockButton.setEnabled(unlocked);
        this.primaryButton.setEnabled(hasWallet && !unlocked);
        this.backupButton.setVisibility(hasWallet && !unlocked && VmeshWallet.isBiometricEnabled((SharedPreferences) this.api.delegate) ? View.VISIBLE : View.GONE);
        this.toggleButton.setEnabled(hasWallet && unlocked);
        this.toggleButton.setText(VmeshWallet.isBiometricEnabled((SharedPreferences) this.api.delegate) ? 2131886389 : 2131886390);
        this.exportButton.setEnabled(hasWallet && unlocked);
        this.stakeButton.setVisibility(hasWallet && this.api.hasStake() ? View.VISIBLE : View.GONE);
        this.stakeButton.setEnabled(hasWallet && this.api.hasStake());

        if (!hasWallet) {
            this.stakeText.setText(2131886395);
        } else if (this.api.hasStake()) {
            this.stakeText.setText(this.o(2131886394, this.api.getStakeLabel()));
        } else {
            this.stakeText.setText(2131886404);
        }

        String address = this.api.getAddress();
        this.addressText.setText(address.isEmpty() ? "\u2014" : address);
        if (address.isEmpty()) {
            this.qrImage.setImageDrawable(null);
            return;
        }
        try {
            this.qrImage.setImageBitmap(QrEncoder.encode(address));
        } catch (Exception ignored) {
        }
    }

    public final void loadWalletData() {
        String address = this.api.getAddress();
        if (address.isEmpty()) {
            this.balanceText.setText("\u2014");
            this.receivedText.setText("\u2014");
            this.sentText.setText("\u2014");
            this.utxoList.clear();
            this.refreshLayout.setRefreshing(false);
            return;
        }
        this.refreshLayout.setRefreshing(true);
        String encodedAddress;
        try {
            encodedAddress = URLEncoder.encode(address, "UTF-8");
        } catch (Exception exception) {
            encodedAddress = address;
        }
        ((CachedFetcher) this.explorer.delegate).fetch("/address/" + encodedAddress, -1L, new WalletResponseCallback(this, 0));
        ((CachedFetcher) this.explorer.delegate).fetch("/utxos/" + encodedAddress, -1L, new WalletResponseCallback(this, 1));
    }

    public static ArrayList<Utxo> parseUtxos(WalletFragment walletFragment, JSONObject jSONObject) {
        JSONArray jSONArray = jSONObject.optJSONArray("unspents");
        if (jSONArray == null) {
            jSONArray = jSONObject.optJSONArray("utxos");
        }
        ArrayList<Utxo> utxoArrayList = new ArrayList<>();
        if (jSONArray == null) {
            return utxoArrayList;
        }
        for (int i2 = 0; i2 < jSONArray.length(); ++i2) {
            JSONObject jSONObject2 = jSONArray.optJSONObject(i2);
            if (jSONObject2 == null || !jSONObject2.optBoolean("spendable", true)) continue;
            try {
                long l2 = jSONObject2.has("sats") ? jSONObject2.getLong("sats") : VmeshWallet.parseAmount(String.valueOf(jSONObject2.opt("amount")));
                utxoArrayList.add(new Utxo(jSONObject2.getString("txid"), jSONObject2.getInt("vout"), l2));
            } catch (Exception ignored) {
            }
        }
        return utxoArrayList;
    }

    public static void showFeeDialog(WalletFragment fragment, String string, TransactionPlan fee) {
        String message = fragment.n(2131886442) + ":\n" + string + "\n\n" + fragment.n(2131886440) + ": " + VmeshWallet.formatAmount(fee.amount) + " VMESH\n" + fragment.n(2131886443) + ": " + VmeshWallet.formatAmount(fee.fee) + " VMESH\n" + fragment.n(2131886441) + ": " + VmeshWallet.formatAmount(fee.total) + " VMESH\n" + fragment.n(2131886444) + ": " + fee.inputs.size() + "\n\n" + fee.feeRate + " sat/vB";
        DialogBuilder builder = new DialogBuilder(fragment.N());
        builder.setTitle(2131886450);
        AlertParams params = (AlertParams) builder.params;
        params.message = message;
        builder.setNegativeButton(2131886380, new DialogButtonListener(2, fragment));
        builder.setPositiveButton(2131886449, new ConfirmClickListener(fragment, fee, 2));
        params.onDismissListener = new DismissListener(1, fragment);
        builder.show();
    }

    public final void copyToClipboard(String string, String message) {
        ClipboardManager cbm = (ClipboardManager) this.N().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(string, message);
        PersistableBundle bundle = new PersistableBundle();
        int sdk = Build.VERSION.SDK_INT;
        bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
        clipData.getDescription().setExtras(bundle);
        cbm.setPrimaryClip(clipData);
        if (sdk <= 32) {
            this.showToast(2131886141);
        }
        // Clears the copied value again after a minute.
        this.handler.postDelayed(new DeferredTask(this, cbm, message), 60000L);
    }

    public final LinearLayout createContainer() {
        LinearLayout linearLayout = new LinearLayout(this.N());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int dp = (int) (20.0f * this.m().getDisplayMetrics().density);
        linearLayout.setPadding(dp, 8, dp, 0);
        return linearLayout;
    }

    public final EditText createInput(int hint, boolean password) {
        EditText editText = new EditText(this.N());
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(password ? 129 : 524289);
        editText.setImportantForAutofill(8);
        editText.setImeOptions(editText.getImeOptions() | 0x1000000);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = 8;
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    public final int readCount() {
        try {
            return Math.max(1, Math.min(1000, Integer.parseInt(readText(this.countInput))));
        } catch (Exception exception) {
            this.countInput.setText("1");
            return 1;
        }
    }

    public final void postDialogAction(AppDialog dialog, Runnable runnable) {
        this.handler.post(new DeferredTask(this, dialog, runnable, 9));
    }

    public final String readBackupFile(Uri uri) throws IOException {
        try (InputStream inputStream = this.N().getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                throw new IllegalStateException("Cannot open backup");
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] array = new byte[4096];
            int n;
            int size = 0;
            while ((n = inputStream.read(array)) >= 0) {
                if ((size += n) > 131072) {
                    throw new IllegalArgumentException("Backup file too large");
                }
                outputStream.write(array, 0, n);
            }
            return outputStream.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static char[] readChars(EditText editText) {
        return editText.getText() == null ? new char[0] : editText.getText().toString().toCharArray();
    }

    public static String readText(TextInputEditText textInputEditText) {
        return textInputEditText.getText() == null ? "" : textInputEditText.getText().toString().trim();
    }

    public final void authenticate(Runnable runnable) {
        Context context = this.N();
        androidx.biometric.r_2 biometricManager = new androidx.biometric.r_2(context);
        // 32783 = BIOMETRIC_STRONG | DEVICE_CREDENTIAL
        if (new BiometricChecker(biometricManager).canAuthenticate(32783) != 0) {
            this.showToast(2131886379);
            return;
        }
        this.pendingAction = runnable;
        Context executorContext = this.N();
        int sdk = Build.VERSION.SDK_INT;
        Executor callbackExecutor;
        if (sdk >= 28) {
            callbackExecutor = ContextHelper.mainExecutor(executorContext);
        } else {
            Handler mainHandler = new Handler(executorContext.getMainLooper());
            callbackExecutor = new MainHandlerExecutor(0, mainHandler);
        }
        BiometricCallback callback = new BiometricCallback(this);
        androidx.biometric.r_2 prompt = new androidx.biometric.r_2(this, callbackExecutor, callback);
        String title = this.n(2131886378);
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!AuthenticatorChecks.isSupportedCombination(32783)) {
            String error = StringHelper.concat("Authenticator combination is unsupported on API ", sdk,
                    ": BIOMETRIC_STRONG | DEVICE_CREDENTIAL");
            throw new IllegalArgumentException(error);
        }
        boolean credentialAllowed = AuthenticatorChecks.allowsDeviceCredential(32783);
        if (TextUtils.isEmpty(null) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(null) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        androidx.biometric.r_2 promptInfo = new androidx.biometric.r_2(title);
        S_2 clientManager = (S_2) prompt.a;
        if (clientManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
        } else if (clientManager.N()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
        } else {
            S_2 fragmentManager = (S_2) prompt.a;
            BiometricFragment biometricFragment = (BiometricFragment) fragmentManager.C("androidx.biometric.BiometricFragment");
            if (biometricFragment == null) {
                biometricFragment = new BiometricFragment();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                transaction.f(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
                transaction.e(true, true);
                fragmentManager.z(true);
                fragmentManager.D();
            }
            HostActivity activity = biometricFragment.h();
            if (activity == null) {
                Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            } else {
                androidx.biometric.v_2 viewModel = biometricFragment.K0;
                viewModel.f = promptInfo;
                viewModel.g = null;
                if (biometricFragment.V()) {
                    biometricFragment.K0.k = biometricFragment.n(2131886139);
                } else {
                    biometricFragment.K0.k = null;
                }
                if (biometricFragment.V()) {
                    androidx.biometric.r_2 activityManager = new androidx.biometric.r_2(activity);
                    if (new BiometricChecker(activityManager).canAuthenticate(255) != 0) {
                        biometricFragment.K0.n = true;
                        biometricFragment.X();
                        return;
                    }
                }
                if (biometricFragment.K0.p) {
                    biometricFragment.J0.postDelayed(new androidx.biometric.m_2(biometricFragment), 600L);
                } else {
                    biometricFragment.c0();
                }
            }
        }
    }

    public final void showAddressDialog(String string, String frompath, boolean invalid) {
        String string2 = this.n(invalid ? 2131886430 : 2131886434);
        DialogBuilder builder = new DialogBuilder(this.N());
        builder.setTitle(2131886432);
        ((AlertParams) builder.params).message = string2 + "\n\n" + string + "\n\n" + this.o(2131886431, frompath);
        builder.setNegativeButton(2131886383, null);
        builder.setPositiveButton(2131886428, new ConfirmClickListener(this, string, 1));
        builder.show();
    }

    public final void showError(Exception exception) {
        this.errorText.setText(exception.getMessage() == null ? this.n(2131886152) : exception.getMessage());
    }

    public final void showFailure(Throwable th) {
        if (th != null) {
            Log.e("VargaMeshWallet", "Wallet operation failed", th);
        }
        String errorMessage = th == null || th.getMessage() == null || th.getMessage().trim().isEmpty()
                ? this.n(2131886413) : th.getMessage();
        this.errorText.setText(errorMessage);
        DialogBuilder builder = new DialogBuilder(this.N());
        builder.setTitle(2131886455);
        ((AlertParams) builder.params).message = this.o(2131886414, errorMessage);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    public final AppDialog showProgressDialog(int n) {
        DialogBuilder builder = new DialogBuilder(this.N());
        builder.setTitle(n);
        AlertParams params = (AlertParams) builder.params;
        params.message = params.context.getText(2131886192);
        params.cancelable = false;
        AppDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public final void showToast(int n) {
        Toast.makeText(this.N(), n, Toast.LENGTH_SHORT).show();
    }

    public final void showPasswordDialog(int n, CharArrayConsumer consumer) {
        EditText editText = this.createInput(2131886415, true);
        LinearLayout linearLayout = this.createContainer();
        linearLayout.addView(editText);
        DialogBuilder builder = new DialogBuilder(this.N());
        builder.setTitle(n);
        ((AlertParams) builder.params).view = linearLayout;
        builder.setNegativeButton(2131886380, null);
        builder.setPositiveButton(2131886383, new PasswordReadClickListener(this, consumer, editText));
        builder.show();
    }
}
