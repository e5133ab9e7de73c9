/*
 * Drives the wallet tab end to end. Each test builds MainActivity and selects the wallet tab, then
 * clicks its buttons, fills and answers the AlertDialogs it raises, and answers picker and scanner
 * results. It asserts on the fragment's views, the preferences, toasts and the clipboard. Before
 * each test a keystore provider is installed, the static Wallet session is locked, and a local
 * ExplorerServer is started from a temporary chain file whose URL is saved in the settings, so the
 * fragment's requests reach it. The fragment works on background executors and posts results to
 * the main looper, so every UI action is followed by settle(), which loops until both are quiet.
 */
package app.wallet;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.lorsatec.vargamesh.MainActivity;
import de.lorsatec.vargamesh.R;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AndroidKeyStoreProvider;
import stubs.ExplorerServer;
import wallet.PrivateKey;
import wallet.VmeshWallet;
import wallet.Wallet;

/** The wallet tab of MainActivity, driven through its buttons and dialogs against the explorer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {
    /**
     * Password for every create, import and restore; the tests derive the variants PW + "!" and PW
     * + "2" from it.
     */
    static final String PW = "correct horse battery";
    static final String PHRASE = "legal winner thank year wave sausage worth useful legal winner thank yellow";
    /**
     * A fixed key, so ADDRESS and its WIF are known in every test; OTHER, from the key 10, gives a
     * second valid address to send to.
     */
    static final PrivateKey KEY = new PrivateKey(new BigInteger("1f87a538532ea0f0f8e1d3ea90f56c9d", 16));
    static final String ADDRESS = KEY.toAddress();
    static final String OTHER = new PrivateKey(BigInteger.TEN).toAddress();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * prefs is the wallet store the fragment reads, and tests seed an address or wallet blob into
     * it before open() to start from a given state.
     */
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("vmesh_wallet", 0);
    ExplorerServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WalletFragment wf;

    @Before
    public void startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        // The unlocked session lives in static Wallet state that survives from one test to the
        // next in the same JVM, so it is reset here.
        Wallet.lock();
        // Port 0 lets the server pick a free port; the chain pays 5 and 2.5 to ADDRESS, so an
        // imported key sees 7.5 across two UTXOs.
        server = serve(0, 5, 2.5);
        // commit() writes synchronously, so the URL is in place before the activity starts.
        app.getSharedPreferences("vmesh_settings", 0).edit().putString("api_base_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stand-in with one mature coinbase paying the amounts to ADDRESS. */
    ExplorerServer serve(int port, double... amounts) throws Exception {
        JSONArray outputs = new JSONArray();
        // One output per amount, all to ADDRESS, inside the first transaction of the only block.
        for (double amount : amounts) outputs.put(new JSONObject().put("address", ADDRESS).put("amount", amount));
        JSONObject chain = new JSONObject().put("config", new JSONObject().put("coinbase_maturity", 1))
                .put("blocks", new JSONArray().put(new JSONObject().put("txs", new JSONArray().put(new JSONObject().put("outputs", outputs)))));
        File file = tmp.newFile();
        Files.write(file.toPath(), chain.toString().getBytes(StandardCharsets.UTF_8));
        // The explicit port lets a test restart the server on the previous port, so the saved base
        // URL still points at it.
        return new ExplorerServer(file.toPath()).start(port);
    }

    void open() throws Exception {
        // setup() takes the activity through create, start and resume before the tab is switched.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Selecting R.id.dessd puts the fragment under test into fragment_container, which the
        // cast below expects.
        activity.bottomNavigation.setSelectedItemId(R.id.dessd);
        shadowOf(Looper.getMainLooper()).idle();
        wf = (WalletFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits for the first loads, since some tests assert on balance and UTXOs right after
        // open().
        settle();
    }

    /** Runs the main looper until the fragment's executor and the requests are done. */
    void settle() throws Exception {
        // Only this request pool is checked for running requests; the fragment's own executor is
        // drained by the no-op submit below.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) wf.explorer.requester.executor;
        // quiet counts consecutive rounds with no running request and an idle looper. Three in a
        // row are needed because a finished request can post a callback that starts another
        // request or task.
        for (int quiet = 0, i = 0; quiet < 3; i++) {
            // Caps the loop at 3000 rounds, at least 15 seconds of sleep, so a fragment that never
            // settles fails instead of hanging.
            assertTrue("settled", i < 3000);
            shadowOf(Looper.getMainLooper()).idle();
            // Blocks until a no-op has run on the fragment's executor, so tasks queued before it
            // have been picked up.
            wf.executor.submit(() -> { }).get();
            // Gives pooled requests time to finish or show up as active before the next check.
            Thread.sleep(5);
            quiet = requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    AlertDialog dialog() {
        // Robolectric tracks the most recently shown dialog, so the helpers below assume the
        // action just taken opened the dialog they act on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message() {
        return text(dialog().findViewById(android.R.id.message));
    }

    /**
     * Values map to the dialog's EditTexts in view-tree order; there must be at least as many
     * fields as values, or get throws.
     */
    void fill(String... values) {
        List<EditText> fields = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), fields);
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    }

    /**
     * Depth-first walk that appends EditTexts in layout order, which fill relies on to pair values
     * with fields.
     */
    static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
    }

    void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        settle();
    }

    void pick(int item) throws Exception {
        ListView list = dialog().getListView();
        // Passes the adapter's view for that position, so the list's click listener gets the same
        // arguments a tap would give.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        settle();
    }

    /** Answers the activity the fragment started for a result (picker or scanner) as the system would. */
    void deliver(Intent result) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the next intent the fragment started for a result and replies RESULT_OK with the
        // given data; the call fails if nothing was started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        settle();
    }

    static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }

    String string(int id, Object... args) {
        // With no arguments, getString(id) returns the template as is.
        return args.length == 0 ? app.getString(id) : app.getString(id, args);
    }

    String clip() {
        // Reads the first item of the primary clip, so something must have been copied first.
        return String.valueOf(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    void importKey() throws Exception {
        click(R.id.import_key_button);
        // Fields are the WIF key, then the password and its repeat, in dialog order.
        fill(KEY.toWif(), PW, PW);
        press(BUTTON_POSITIVE);
    }

    void restore(String phrase) throws Exception {
        click(R.id.restore_phrase_button);
        // Fields are the phrase, then the password and its repeat.
        fill(phrase, PW, PW);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void createsAWalletWhosePhraseIsShownOnce() throws Exception {
        open();
        click(R.id.create_wallet_button);
        // Picks the second entry of the list dialog; with it, the generated phrase checked below
        // has 24 words.
        pick(1);
        // A too-short password is refused with a toast, and so is the mismatched confirmation
        // next; neither attempt leaves a wallet behind.
        fill("too short", "too short");
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.password_too_short), ShadowToast.getTextOfLatestToast());
        click(R.id.create_wallet_button);
        pick(1);
        fill(PW, PW + "!");
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.passwords_differ), ShadowToast.getTextOfLatestToast());
        assertFalse(wf.wallet.hasWallet());

        click(R.id.create_wallet_button);
        pick(1);
        fill(PW, PW);
        // The first press submits the password and the second answers the dialog that follows,
        // after which the clipboard holds the phrase.
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        String phrase = clip();
        assertEquals(24, VmeshWallet.countWords(phrase));
        assertTrue(VmeshWallet.isValidPhrase(phrase));
        // Re-deriving at m/84'/22093'/0'/0/0 from the copied phrase ties the displayed address to
        // that phrase.
        assertEquals(VmeshWallet.deriveWallet(phrase, "m/84'/22093'/0'/0/0").toAddress(), text(wf.addressText));
        assertTrue(Wallet.isUnlocked());
        assertTrue(wf.wallet.hasRecoveryPhrase());
        assertEquals(string(R.string.wallet_restored_warning), text(wf.infoText));
        assertEquals(string(R.string.unlocked), text(wf.statusChip));
    }

    @Test
    public void importsAPrivateKey() throws Exception {
        open();
        importKey();
        assertEquals(ADDRESS, text(wf.addressText));
        assertEquals(ADDRESS, wf.wallet.getAddress());
        assertFalse(wf.wallet.hasRecoveryPhrase());
        assertTrue(Wallet.isUnlocked());
        assertEquals(string(R.string.wallet_imported_locked), text(wf.infoText));
        assertTrue(wf.sendButton.isEnabled());
    }

    @Test
    public void restoresFromAPhraseAndRefusesAnInvalidOne() throws Exception {
        open();
        // Swapping each "legal" for "zoo" keeps the word count but gives a phrase the wallet
        // refuses, reported both in the error line and in an error dialog.
        restore(PHRASE.replace("legal", "zoo"));
        assertEquals(string(R.string.invalid_phrase), text(wf.errorText));
        assertEquals(string(R.string.error_message, string(R.string.invalid_phrase)), message());
        assertFalse(wf.wallet.hasWallet());

        // A leading space, upper case and a trailing newline are accepted and give the same
        // address as the plain phrase.
        restore(" " + PHRASE.toUpperCase() + "\n");
        assertEquals(VmeshWallet.deriveWallet(PHRASE, "m/84'/22093'/0'/0/0").toAddress(), wf.wallet.getAddress());
        // The recovery label joins the word count and the derivation path.
        assertEquals("12 words \u00b7 m/84'/22093'/0'/0/0", wf.wallet.getRecoveryLabel());
        assertEquals(string(R.string.wallet_key_wiped), text(wf.infoText));
        assertTrue(Wallet.isUnlocked());
    }

    @Test
    public void exportsAndImportsBackupsOfBothKinds() throws Exception {
        open();
        importKey();
        File keyFile = tmp.newFile();
        File hdFile = tmp.newFile();
        click(R.id.backup_export_button);
        // Answers the save picker with a temporary file, which receives the key-only backup.
        deliver(new Intent().setData(Uri.fromFile(keyFile)));
        assertEquals(string(R.string.backup_saved), ShadowToast.getTextOfLatestToast());
        // Restoring from the phrase replaces the imported key, so the second export holds a
        // phrase-based wallet.
        restore(PHRASE);
        String hdAddress = wf.wallet.getAddress();
        click(R.id.backup_export_button);
        deliver(new Intent().setData(Uri.fromFile(hdFile)));

        click(R.id.import_backup_button);
        deliver(new Intent().setData(Uri.fromFile(keyFile)));
        // The backup import asks only for the backup password.
        fill(PW);
        press(BUTTON_POSITIVE);
        assertEquals(ADDRESS, wf.wallet.getAddress());
        assertFalse(wf.wallet.hasRecoveryPhrase());
        assertEquals(string(R.string.wallet_change_derivation), text(wf.infoText));

        // Locking first shows that a failed import with a wrong password keeps the current
        // address.
        click(R.id.lock_button);
        click(R.id.import_backup_button);
        deliver(new Intent().setData(Uri.fromFile(hdFile)));
        fill("wrong password");
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.wallet_send_build_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(ADDRESS, wf.wallet.getAddress());
        click(R.id.import_backup_button);
        deliver(new Intent().setData(Uri.fromFile(hdFile)));
        fill(PW);
        press(BUTTON_POSITIVE);
        assertEquals(hdAddress, wf.wallet.getAddress());
        assertTrue(wf.wallet.hasRecoveryPhrase());
        assertTrue(Wallet.isUnlocked());

        // A backup that declares version 2 is refused, and the message appears in the error line.
        Files.write(keyFile.toPath(), "{\"type\": \"VargaMeshEncryptedWallet\", \"version\": 2}".getBytes(StandardCharsets.UTF_8));
        click(R.id.import_backup_button);
        deliver(new Intent().setData(Uri.fromFile(keyFile)));
        assertEquals("Unsupported wallet backup version", text(wf.errorText));
    }

    @Test
    public void unlocksWithThePasswordLocksAndLocksWhenIdle() throws Exception {
        open();
        importKey();
        click(R.id.lock_button);
        assertFalse(Wallet.isUnlocked());
        assertEquals(string(R.string.locked), text(wf.statusChip));
        assertTrue(wf.unlockButton.isEnabled());
        click(R.id.unlock_button);
        fill("wrong password");
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.wallet_send_build_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(Wallet.isUnlocked());
        click(R.id.unlock_button);
        fill(PW);
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.unlocked), text(wf.statusChip));

        // Moves the unlock time back by 600001 ms, a little over ten minutes; the pause and resume
        // that follow find the session expired, lock it and disable send.
        Wallet.unlockedAt -= 600_001L;
        controller.pause().resume();
        assertEquals(string(R.string.locked), text(wf.statusChip));
        assertFalse(wf.sendButton.isEnabled());
    }

    @Test
    public void biometricUnlockTurnsOnUnlocksAndTurnsOff() throws Exception {
        open();
        importKey();
        // The shadow reports strong biometrics plus device credential as available, so the toggle
        // can start a prompt.
        ShadowBiometricManager manager = Shadow.extract(app.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(true);
        manager.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        click(R.id.biometric_toggle_button);
        // The prompt is answered from the test, and settle() then lets the fragment finish
        // enabling and show the toast.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertEquals(string(R.string.biometric_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.biometric_off), text(wf.biometricToggleButton));
        // The hex form of the key must not appear anywhere in the wallet preferences after
        // biometrics are turned on.
        assertFalse(prefs.getAll().toString().contains(KEY.secret.toString(16)));

        click(R.id.lock_button);
        assertEquals(View.VISIBLE, wf.biometricUnlockButton.getVisibility());
        click(R.id.biometric_unlock_button);
        // A failed prompt leaves the wallet locked; only the successful one below unlocks it.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "cancelled");
        settle();
        assertFalse(Wallet.isUnlocked());
        click(R.id.biometric_unlock_button);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertTrue(Wallet.isUnlocked());
        assertEquals(string(R.string.unlocked), text(wf.statusChip));

        // Tapping the toggle again turns biometrics off and clears the stored flag.
        click(R.id.biometric_toggle_button);
        assertEquals(string(R.string.biometric_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(VmeshWallet.isBiometricEnabled(prefs));
    }

    @Test
    public void showsAndCopiesTheAddress() throws Exception {
        // Seeding only the address shows it and its QR image without any key present.
        prefs.edit().putString("address", ADDRESS).commit();
        open();
        assertEquals(ADDRESS, text(wf.addressText));
        assertNotNull(wf.qrImage.getDrawable());
        click(R.id.copy_address_button);
        assertEquals(ADDRESS, clip());
        assertEquals(string(R.string.copied), ShadowToast.getTextOfLatestToast());
        // The wallet stays out of the recents thumbnail while paused, and leaving the tab lifts that.
        controller.pause();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        activity.bottomNavigation.setSelectedItemId(R.id.connectFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void loadsBalanceAndUtxosEvery30SecondsAndOnPull() throws Exception {
        prefs.edit().putString("address", ADDRESS).commit();
        open();
        assertEquals("7.50000000 VMESH", text(wf.balanceText));
        assertTrue(text(wf.utxoText).endsWith("2 UTXO \u00b7 7.50000000 VMESH"));
        assertEquals(2, wf.utxoList.size());

        // Keeps the text after the last colon of the base URL, the port, so the restarted server
        // matches the saved URL.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        server.stop();
        // Advancing the looper 30 seconds fires the periodic refresh, which fails against the
        // stopped server and clears the balance and the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals("\u2014", text(wf.balanceText));
        assertTrue(wf.utxoList.isEmpty());

        // The new chain pays a single 1 to ADDRESS.
        server = serve(port, 1);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(wf.refreshLayout)).onRefresh();
        settle();
        assertEquals("1.00000000 VMESH", text(wf.balanceText));
        // The spinner must be off once the pull-triggered load has ended.
        assertFalse(wf.refreshLayout.isRefreshing());
    }

    @Test
    public void sendsAfterTheFeeDialogAndRefusesBadInput() throws Exception {
        open();
        importKey();
        EditText recipient = activity.findViewById(R.id.send_address_input);
        EditText amount = activity.findViewById(R.id.send_amount_input);
        // Replacing 'q' with 'p' corrupts OTHER, so address validation fails.
        recipient.setText(OTHER.replace('q', 'p'));
        amount.setText("1");
        click(R.id.send_button);
        assertEquals(string(R.string.invalid_address), ShadowToast.getTextOfLatestToast());
        recipient.setText(OTHER);
        // Nine decimal places are refused as an invalid amount.
        amount.setText("1.123456789");
        click(R.id.send_button);
        assertEquals(string(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
        // Asking for the whole 7.5 is refused with the insufficient-UTXO error, and the send
        // button stays usable.
        amount.setText("7.5");
        click(R.id.send_button);
        assertEquals("Insufficient confirmed UTXOs", text(wf.errorText));
        assertTrue(wf.sendButton.isEnabled());

        ((EditText) activity.findViewById(R.id.fee_rate_input)).setText("2");
        // At fee rate 2 the confirmation shows the amount 1.25 and a fee of 0.0000028, which is
        // 280 of the smallest unit.
        amount.setText("1.25");
        click(R.id.send_button);
        // Send stays disabled while the confirmation is open.
        assertFalse(wf.sendButton.isEnabled());
        assertTrue(message().contains(OTHER));
        assertTrue(message().contains("1.25000000 VMESH"));
        assertTrue(message().contains("0.00000280 VMESH"));
        // Declining, and cancelling the dialog below, each re-enable send and clear the error
        // line.
        press(BUTTON_NEGATIVE);
        assertTrue(wf.sendButton.isEnabled());
        assertEquals("", text(wf.errorText));
        click(R.id.send_button);
        dialog().cancel();
        settle();
        assertTrue(wf.sendButton.isEnabled());

        click(R.id.send_button);
        press(BUTTON_POSITIVE);
        // On success the error line carries the broadcast text with a 64-hex-digit txid.
        assertTrue(text(wf.errorText).matches(string(R.string.wallet_broadcast_ok, "[0-9a-f]{64}")));
        assertEquals("", text(amount));
        // 7.5 − 1.25 − 0.0000028 = 6.2499972, so the change from the send still counts in the
        // balance.
        assertEquals("6.24999720 VMESH", text(wf.balanceText));
    }

    @Test
    public void fillsTheSendFormFromScansAndSendsMax() throws Exception {
        open();
        importKey();
        click(R.id.scan_address_button);
        deliver(new Intent().putExtra("SCAN_RESULT", ADDRESS));
        assertEquals(ADDRESS, text(wf.addressInput));
        click(R.id.scan_address_button);
        // A scan that is not an address is refused and leaves the earlier address in place.
        deliver(new Intent().putExtra("SCAN_RESULT", "https://example.org"));
        assertEquals(string(R.string.invalid_qr), ShadowToast.getTextOfLatestToast());
        assertEquals(ADDRESS, text(wf.addressInput));
        click(R.id.scan_address_button);
        // A payment URI fills both the address and the amount.
        deliver(new Intent().putExtra("SCAN_RESULT", "vargamesh:" + OTHER + "?label=x&amount=0.5"));
        assertEquals(OTHER, text(wf.addressInput));
        assertEquals("0.5", text(wf.amountInput));
        click(R.id.max_amount_button);
        // Max spends the whole 7.5 less a fee of 0.00000177, giving 7.49999823.
        assertEquals("7.49999823", text(wf.amountInput));
        click(R.id.send_button);
        press(BUTTON_POSITIVE);
        String txid = text(wf.errorText).replaceAll(".*([0-9a-f]{64}).*", "$1");
        // Looks the broadcast transaction up on the server; a single output means no change, which
        // matches the zero balance.
        JSONObject tx = wf.explorer.requester.request("GET", "/search?q=" + txid, null);
        assertEquals(1, tx.getJSONObject("data").getJSONArray("outputs").length());
        assertEquals("0.00000000 VMESH", text(wf.balanceText));
    }

    @Test
    public void changesThePassword() throws Exception {
        open();
        restore(PHRASE);
        click(R.id.change_password_button);
        // A wrong current password fails with a toast; the retry with PW below then succeeds, so
        // the password was left unchanged.
        fill("wrong password", PW + "2", PW + "2");
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.wallet_send_build_failed), ShadowToast.getTextOfLatestToast());
        click(R.id.change_password_button);
        fill(PW, PW + "2", PW + "2");
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.wallet_signed_tx), text(wf.infoText));
        char[] password = (PW + "2").toCharArray();
        // Both the encrypted phrase and the encrypted key must now open with the new password.
        assertEquals(PHRASE, new String(Wallet.decryptWithKdf(wf.wallet.getEncryptedPhrase(), password, 350000), StandardCharsets.UTF_8));
        assertEquals(wf.wallet.getAddress(), PrivateKey.fromBytes(Wallet.decryptSecret(wf.wallet.getEncryptedKey(), password)).toAddress());
    }

    @Test
    public void revealsThePrivateKeyAndClearsItsCopyAMinuteLater() throws Exception {
        open();
        click(R.id.show_key_button);
        // Revealing the key needs an unlocked wallet, and before the import there is none.
        assertEquals(string(R.string.unlock_first), ShadowToast.getTextOfLatestToast());
        importKey();
        click(R.id.show_key_button);
        // The dialog ends with the WIF, and its positive button copies it.
        assertTrue(message().endsWith(KEY.toWif()));
        press(BUTTON_POSITIVE);
        assertEquals(KEY.toWif(), clip());
        // Sixty seconds of looper time later the copied key is gone from the clipboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        assertNotEquals(KEY.toWif(), clip());
    }

    @Test
    public void showsTheRecoveryPhraseOnlyForTheStoredAddress() throws Exception {
        open();
        restore(PHRASE);
        click(R.id.show_phrase_button);
        fill(PW);
        press(BUTTON_POSITIVE);
        assertTrue(message().contains(PHRASE));
        // Pointing the stored address at another key makes the phrase no longer match it, so the
        // reveal fails.
        prefs.edit().putString("address", ADDRESS).commit();
        click(R.id.show_phrase_button);
        fill(PW);
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.wallet_send_build_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesTheWalletAfterConfirming() throws Exception {
        // An empty JSON blob together with an address and a biometric secret is enough for the
        // fragment to treat a wallet as present.
        prefs.edit().putString("encrypted_wallet_v1", "{}").putString("address", ADDRESS).putString("biometric_secret_v1", "00").commit();
        open();
        click(R.id.delete_wallet_button);
        // Declining keeps everything; confirming below removes the wallet, the biometric flag and
        // the shown address.
        press(BUTTON_NEGATIVE);
        assertTrue(wf.wallet.hasWallet());
        click(R.id.delete_wallet_button);
        press(BUTTON_POSITIVE);
        assertFalse(wf.wallet.hasWallet());
        assertFalse(VmeshWallet.isBiometricEnabled(prefs));
        assertEquals("\u2014", text(wf.addressText));
        assertEquals(string(R.string.no_wallet_short), text(wf.statusChip));
    }
}
