/*
 * Runs a periodic reload loop on each screen's Handler: each run reloads its fragment and posts
 * the same task again.
 */
package common;

import app.wallet.PoolFragment;
import app.wallet.StatsFragment;
import app.wallet.WalletFragment;

/** Reloads a screen, then posts itself again in 30 s. Kind 16 Stats, 17 Pool, 18 Wallet. */
public final class RefreshTask implements Runnable {
    public final int kind;
    public final Object fragment;

    public RefreshTask(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                StatsFragment stats = (StatsFragment) fragment;
                stats.loadStats();
                // Reposting this same instance keeps the loop alive. It ends only when the task is
                // removed from that handler.
                stats.handler.postDelayed(this, 30000L);
                break;
            }
            case 17: {
                PoolFragment pool = (PoolFragment) fragment;
                pool.loadPool();
                pool.handler.postDelayed(this, 30000L);
                break;
            }
            // Any kind other than 16 or 17 is treated as the wallet screen.
            default: {
                WalletFragment wallet = (WalletFragment) fragment;
                wallet.loadWalletData();
                wallet.handler.postDelayed(this, 30000L);
                break;
            }
        }
    }
}
