/*
 * Builds the pool screen and keeps it loading: onViewCreated binds the views, installs the block
 * list and refresh hooks, then calls loadPool, which sends the summary and block requests. Their
 * PoolCallback instances write straight into the public view fields, which is why those fields are
 * public. The handler uses the main looper, so a posted refreshTask runs on the UI thread.
 */
package app.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import client.ApiClient;

import com.google.android.material.textfield.TextInputEditText;

import de.lorsatec.vargamesh.R;

/**
 * Pool screen with summary, stratum address and pool blocks. onStart schedules refreshTask 30 s
 * ahead, and onStop cancels it.
 */
public final class PoolFragment extends Fragment {

    public TextInputEditText poolAddressInput;
    public TextView onlineStatusView, hashrateView, minersView, workersView, bestShareView, rewardsView;
    public SwipeRefreshLayout refreshLayout;
    public HistoryAdapter adapter;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * refreshTask is one final instance, so the removeCallbacks calls in onStart and onStop match
     * the task that was posted.
     */
    public final common.RefreshTask refreshTask = new common.RefreshTask(17, this);
    public ApiClient api;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492912, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        api = new ApiClient(requireContext(), 13);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        onlineStatusView = view.findViewById(R.id.online_status_view);
        hashrateView = view.findViewById(R.id.pool_hashrate_view);
        minersView = view.findViewById(R.id.miners_view);
        workersView = view.findViewById(R.id.workers_view);
        bestShareView = view.findViewById(R.id.best_share_view);
        rewardsView = view.findViewById(R.id.rewards_view);
        ((TextView) view.findViewById(R.id.stratum_view)).setText("stratum+tcp://coin.example:3933");
        poolAddressInput = view.findViewById(R.id.pool_address_input);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new HistoryAdapter(true, null);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(2131100423);
        refreshLayout.setOnRefreshListener(new common.RefreshListener(5, this));
        view.findViewById(R.id.refresh_button).setOnClickListener(new common.ClickHandler(4, this));
        // loadPool runs last because its callbacks write to the views looked up above.
        loadPool();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Removing before posting keeps a single pending refreshTask even when onStart runs repeatedly.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 30000L);
    }

    @Override
    public final void onStop() {
        // Cancels the pending refreshTask so it cannot fire after onStop.
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }

    public final void loadPool() {
        // Only the summary callback clears this spinner, so it stays on until /pool answers,
        // whatever the block request does.
        refreshLayout.setRefreshing(true);
        api.requester.get("/pool", 21600000L, new PoolCallback(this, 0));
        // The limit clamps 15 into 1..100: min(15, 100) is 15 and max(1, 15) is 15, so the query
        // is limit=15&scan=500.
        String path = "/pool/blocks?limit=" + Math.max(1, Math.min(15, 100)) + "&scan=500";
        api.requester.get(path, 21600000L, new PoolCallback(this, 1));
    }
}
