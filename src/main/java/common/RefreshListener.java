/*
 * Routes a swipe-to-refresh gesture to the reload method of the screen it was built for, chosen by
 * kind.
 */
package common;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.wallet.NetworkStatsFragment;
import app.wallet.PoolFragment;
import app.wallet.StatsFragment;

/** Pull to refresh: kind 4 reloads the stats, 5 the pool, 6 the network stats. */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object fragment;

    public RefreshListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Any kind other than 4 or 5 is cast to NetworkStatsFragment, so a mismatched kind and
        // fragment fail with ClassCastException on refresh.
        switch (kind) {
            case 4:
                ((StatsFragment) fragment).loadStats();
                break;
            case 5:
                ((PoolFragment) fragment).loadPool();
                break;
            default:
                ((NetworkStatsFragment) fragment).loadData();
                break;
        }
    }
}
