package de.lorsatec.vargamesh;

import display.EdgeToEdgeInstaller;

import legacy.LegacyEdgeToEdgeInstaller;

import callbacks.NavigationListener;
import callbacks.ResultHandler;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ui.BaseActivity;

/**
 * Host activity: owns the bottom navigation and selects the tab for
 * {@code vargamesh:} links and pending routes.
 */
public final class MainActivity extends BaseActivity {

    public String pendingRoute;

    public MaterialToolbar toolbar;
    public BottomNavigationView bottomNavigation;
    public String target;
    public String amount;

    /**
     * Registering in a field initializer runs before the activity starts, which the result API
     * requires.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(8));

    /**
     * Edge-to-edge setup runs before super.onCreate and setContentView. API 31 and up use one
     * installer, older versions the legacy one.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new EdgeToEdgeInstaller(this)
                : new LegacyEdgeToEdgeInstaller(6, this)).install();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        bottomNavigation.setOnItemSelectedListener(new NavigationListener(2, this));

        handleIntent(getIntent());
        // Only a fresh start picks a tab; after recreation the restored selection stays. A link
        // target wins over a pending route. With neither, the connect tab is shown.
        if (savedInstanceState == null) {
            if (target != null) {
                bottomNavigation.setSelectedItemId(R.id.dessd);
            } else if (pendingRoute != null) {
                bottomNavigation.setSelectedItemId(2131296571);
            } else {
                bottomNavigation.setSelectedItemId(R.id.connectFragment);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this link instead of the launch intent.
        setIntent(intent);
        // A target counts only for the intent that carries it, so a plain relaunch keeps the tab.
        target = null;
        amount = null;
        handleIntent(intent);
        // Switch to the tab for a target or route delivered with the new intent.
        if (target != null) {
            bottomNavigation.setSelectedItemId(R.id.dessd);
        } else if (pendingRoute != null) {
            bottomNavigation.setSelectedItemId(2131296571);
        }
    }

    /** Parses {@code vargamesh:<target>?amount=<value>} links into target and amount. */
    public final void handleIntent(Intent intent) {
        Uri data = (intent != null) ? intent.getData() : null;
        if (data == null) return;
        if (!"vargamesh".equalsIgnoreCase(data.getScheme())) return;
        String schemeSpecificPart = data.getSchemeSpecificPart();
        if (schemeSpecificPart == null) return;

        String uriAmount = null;
        String addressPart = schemeSpecificPart;
        int q = schemeSpecificPart.indexOf('?');
        if (q >= 0) {
            String query = schemeSpecificPart.substring(q + 1);
            addressPart = schemeSpecificPart.substring(0, q);
            for (String param : query.split("&")) {
                int eq = param.indexOf('=');
                // eq <= 0 skips parameters without '=' and ones with an empty key, such as "=5".
                if (eq <= 0) continue;
                String key = param.substring(0, eq);
                if ("amount".equalsIgnoreCase(key)) {
                    // The key match ignores case, and a later amount overwrites an earlier one:
                    // "vargamesh:abc?amount=1&amount=2" gives amount "2".
                    uriAmount = Uri.decode(param.substring(eq + 1));
                }
            }
        }
        String value = addressPart.replace("//", "").trim();
        // An empty address leaves target and amount unchanged, even if an amount was given.
        // Nothing here ever clears them; onNewIntent does so before each later intent.
        if (!value.isEmpty()) {
            target = value;
            amount = uriAmount;
        }
    }

}
