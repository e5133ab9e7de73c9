package common;

import android.view.View;

import app.wallet.PoolCallback;
import app.wallet.PoolFragment;

/** The pool's refresh button: reloads the pool and the rewards of the address typed in its field. */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final PoolFragment fragment;

    public ClickHandler(int kind, PoolFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.loadPool();
        String address = String.valueOf(fragment.poolAddressInput.getText()).trim();
        if (!address.isEmpty()) {
            fragment.api.requester.get("/pool/rewards?address=" + address, 21600000L,
                    new PoolCallback(fragment, 2));
        }
    }
}
