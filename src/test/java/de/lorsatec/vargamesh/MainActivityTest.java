/*
 * Exercises the app shell through MainActivity: the startup tab and notification channel, deep
 * links into the wallet tab, and the explorer search, pool and settings tabs. Each test starts a
 * local ExplorerServer from stubs/chain.json and saves its URL as the API base before any activity
 * is built. Assertions poll with waitFor, which sleeps and drains the main looper until the
 * background answers have been posted to the views. Fragments are reached through the bottom
 * navigation and read from fragment_container only after idling the looper, because tab switches
 * commit there.
 */
package de.lorsatec.vargamesh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.wallet.NetworkStatsFragment;
import app.wallet.PoolFragment;
import app.wallet.SearchFragment;
import app.wallet.SettingsFragment;
import app.wallet.StatsFragment;
import app.wallet.WalletFragment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ExplorerServer;

/** The app shell and its tabs, driven through MainActivity against the explorer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A stored address that the served chain knows, used by the link, search, scan and pool tests.
     */
    static final String ADDRESS = "vm1qp2zew4jzqeyarjhlke68z4zdx3fg8n7uhvuq6d";
    ExplorerServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Without a port the server picks one, and its base URL is saved before any activity reads
        // the settings.
        server = new ExplorerServer(Paths.get("stubs/chain.json")).start();
        app.getSharedPreferences("vmesh_settings", 0).edit().putString("api_base_url", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, roughly five seconds, draining the looper each round so
        // posted results reach the views.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check turns a timeout into a failure instead of letting the test pass
        // silently.
        assertTrue(done.getAsBoolean());
    }

    static String text(TextView view) {
        return String.valueOf(view.getText());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity activity) {
        // Tab switches and new intents commit fragments on the looper, so it is drained before the
        // lookup; the unchecked cast then takes its type from the caller's variable.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static <T extends Fragment> T tab(MainActivity activity, int id) {
        activity.bottomNavigation.setSelectedItemId(id);
        return shown(activity);
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsStatsAndRefreshesFromCacheWhenServerIsDown() throws Exception {
        MainActivity activity = start();
        // The release notification channel is created during startup.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("vmesh_releases"));
        assertEquals(R.id.connectFragment, activity.bottomNavigation.getSelectedItemId());
        StatsFragment stats = shown(activity);
        // Waits until the height, the six list rows, the issued total and the live chip have all
        // arrived.
        waitFor(() -> text(stats.blockHeightView).equals("5") && stats.adapter.getItemCount() == 6
                && text(stats.totalIssuedView).endsWith(" VMESH") && text(stats.statusChip).equals(app.getString(R.string.live)));

        // The 30 s refresh finds the server gone and shows the cached answers.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> text(stats.statusChip).equals(app.getString(R.string.cached)));
        assertEquals("5", text(stats.blockHeightView));

        // With nothing cached, a failed stats request leaves the chip offline once all answers are in.
        app.getSharedPreferences("vmesh_settings", 0).edit().putString("api_base_url", server.baseUrl() + "/down").commit();
        StatsFragment offline = shown(start());
        // Waits until the request pool has completed three tasks, so every stats answer is in
        // before the chip is read.
        waitFor(() -> ((ThreadPoolExecutor) offline.api.requester.executor).getCompletedTaskCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.offline), text(offline.statusChip));
    }

    @Test
    public void linksOpenTheWalletTabAndItsAddressOpensTheExplorer() throws Exception {
        app.getSharedPreferences("vmesh_wallet", 0).edit().putString("address", ADDRESS).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vargamesh:vm1q68jw6vxppt586ml8dyayqm75uvadah9ru7e9zc?amount=1.5"));
        // A VIEW intent carrying the payment URI opens the wallet tab with the send form filled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();
        WalletFragment wallet = shown(activity);
        assertEquals("vm1q68jw6vxppt586ml8dyayqm75uvadah9ru7e9zc", text(wallet.addressInput));
        assertEquals("1.5", text(wallet.amountInput));

        activity.bottomNavigation.setSelectedItemId(R.id.connectFragment);
        // A later link delivered to the running activity switches back to the wallet tab from
        // another tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vargamesh:" + ADDRESS + "?amount=2")));
        WalletFragment again = shown(activity);
        assertEquals(ADDRESS, text(again.addressInput));
        assertEquals("2", text(again.amountInput));

        // Tapping this view in the wallet fragment opens the search tab with the stored address as
        // the query.
        again.requireView().findViewById(2131296594).performClick();
        SearchFragment search = shown(activity);
        assertEquals(ADDRESS, text(search.queryInput));
        waitFor(() -> text(search.statusText).equals("ADDRESS") && text(search.resultText).contains(ADDRESS));
    }

    @Test
    public void explorerSearchesAddressesAndTappedBlocks() throws Exception {
        SearchFragment search = tab(start(), R.id.searchFragment);
        waitFor(() -> search.adapter.getItemCount() == 6);
        // The spaces around the query are trimmed before searching.
        search.queryInput.setText(" " + ADDRESS + " ");
        search.requireView().findViewById(R.id.search_button).performClick();
        waitFor(() -> text(search.statusText).equals("ADDRESS") && text(search.resultText).contains(ADDRESS));

        androidx.recyclerview.widget.RecyclerView list = search.requireView().findViewById(R.id.recycler_view);
        // The RecyclerView creates child rows only after measure and layout, and nothing lays it
        // out here otherwise.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        // The second row is block 4; tapping it puts that height in the query and searches it.
        list.getChildAt(1).performClick();
        assertEquals("4", text(search.queryInput));
        waitFor(() -> text(search.statusText).equals("BLOCK") && text(search.resultText).contains(": 4\n"));
    }

    @Test
    public void explorerErrors() throws Exception {
        SearchFragment search = tab(start(), R.id.searchFragment);
        // An empty query only shows a toast.
        search.requireView().findViewById(R.id.search_button).performClick();
        assertEquals(app.getString(R.string.enter_query), ShadowToast.getTextOfLatestToast());

        // An unknown query gets the offline status, with the query echoed in the result.
        search.search("nothing-here");
        waitFor(() -> text(search.statusText).equals(app.getString(R.string.offline))
                && text(search.resultText).contains("nothing-here"));

        // With the server down and nothing cached, the error is shown.
        server.stop();
        search.search("5");
        waitFor(() -> text(search.statusText).equals(app.getString(R.string.offline)));
        // With the server down, the error replaces the earlier result.
        assertFalse(text(search.resultText).contains("nothing-here"));
    }

    @Test
    public void scanSearchesAddressesAndRejectsOtherCodes() throws Exception {
        MainActivity activity = start();
        SearchFragment search = tab(activity, R.id.searchFragment);
        search.requireView().findViewById(R.id.scan_button).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The scan button starts the scanner's capture activity for a result.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // The address from the payment URI becomes the query; the amount does not end up in it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "vargamesh:" + ADDRESS + "?amount=3"));
        assertEquals(ADDRESS, text(search.queryInput));
        waitFor(() -> text(search.statusText).equals("ADDRESS"));

        search.requireView().findViewById(R.id.scan_button).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Plain text that is not an address is refused with a toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hello"));
        assertEquals(app.getString(R.string.invalid_qr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void poolShowsSummaryBlocksAndRewardsOfTheTypedAddress() throws Exception {
        PoolFragment pool = tab(start(), R.id.poolFragment);
        waitFor(() -> text(pool.hashrateView).equals("4.50 MH/s") && text(pool.minersView).equals("2")
                && text(pool.workersView).equals("3") && pool.adapter.getItemCount() > 0);
        // Typing an address and refreshing loads the rewards for that address.
        pool.poolAddressInput.setText(ADDRESS);
        pool.requireView().findViewById(R.id.refresh_button).performClick();
        waitFor(() -> text(pool.rewardsView).startsWith(app.getString(R.string.rewards_count) + ": "));
        assertTrue(text(pool.rewardsView).contains("VMESH"));
    }

    @Test
    public void settingsOpenNetworkStats() throws Exception {
        MainActivity activity = start();
        SettingsFragment settings = tab(activity, R.id.settingsFragment);
        settings.requireView().findViewById(R.id.network_stats_button).performClick();
        NetworkStatsFragment network = shown(activity);
        // The toolbar title follows the screen that was opened.
        assertEquals(app.getString(R.string.network_stats), String.valueOf(activity.toolbar.getTitle()));
        waitFor(() -> text(network.blocksText).equals("5") && text(network.infoText).contains("/VargaMesh:0.1.0/")
                && !network.refreshLayout.isRefreshing());
    }

    @Test
    public void settingsShowVersionOpenLinksAndStoreLanguageAndTheme() throws Exception {
        MainActivity activity = start();
        SettingsFragment settings = tab(activity, R.id.settingsFragment);
        // The version text is version_format filled with the app version.
        assertEquals(app.getString(R.string.version_format, "0.3.0"), text(settings.requireView().findViewById(R.id.version_text)));
        settings.requireView().findViewById(R.id.link_website).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://coin.example", opened.getDataString());

        settings.requireView().findViewById(R.id.lang_de).performClick();
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // Adding the locale as a resource qualifier lets a newly started activity load German
        // strings.
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("Einstellungen", String.valueOf(start().bottomNavigation.getMenu().findItem(R.id.settingsFragment).getTitle()));
        settings.requireView().findViewById(R.id.theme_light).performClick();
        // The light theme stores 1 (2 is only the default when unset) and switches night mode off.
        assertEquals(1, app.getSharedPreferences("vmesh_settings", 0).getInt("theme_mode", 2));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
