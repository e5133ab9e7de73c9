/*
 * Reacts to a bottom-navigation tap by building the tab's fragment with its arguments, replacing
 * whatever sits in the fragment container, and setting the toolbar title to the tapped item's
 * title. It reads state from the MainActivity it was given: the pending route for search, and the
 * pay target and amount for the wallet.
 */
package callbacks;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.wallet.PoolFragment;
import app.wallet.SearchFragment;
import app.wallet.SettingsFragment;
import app.wallet.StatsFragment;
import app.wallet.WalletFragment;

import com.google.android.material.navigation.NavigationBarView;

import de.lorsatec.vargamesh.MainActivity;
import de.lorsatec.vargamesh.R;

/** Bottom navigation: puts the selected tab's fragment into the container and titles the toolbar. */
public final class NavigationListener implements NavigationBarView.OnItemSelectedListener {
    public final int mode;
    public final MainActivity activity;

    public NavigationListener(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment;
        // Every fragment gets a Bundle; it stays empty for the pool, settings and stats tabs.
        Bundle args = new Bundle();
        if (id == R.id.searchFragment) {
            // A pending route is searched once, then forgotten.
            args.putString("query", activity.pendingRoute);
            activity.pendingRoute = null;
            fragment = new SearchFragment();
        } else if (id == R.id.dessd) {
            // Unlike the route, target and amount are not cleared here, so every later tap on the
            // wallet tab passes them again.
            args.putString("pay_address", activity.target);
            args.putString("pay_amount", activity.amount);
            fragment = new WalletFragment();
        } else if (id == R.id.poolFragment) {
            fragment = new PoolFragment();
        } else if (id == R.id.settingsFragment) {
            fragment = new SettingsFragment();
        } else {
            fragment = new StatsFragment();
        }
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        activity.toolbar.setTitle(item.getTitle());
        // Returning true lets the navigation bar show the tapped item as selected.
        return true;
    }
}
