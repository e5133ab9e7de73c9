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

import com.google.android.material.chip.Chip;

import de.lorsatec.vargamesh.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows network stats, supply and the latest 8 blocks. onStart schedules refreshTask 30 s ahead,
 * and onStop cancels it.
 */
public final class StatsFragment extends Fragment {

    public TextView blockHeightView, hashrateView, difficultyView, peersView, totalIssuedView, circulatingView, updatedView;
    public Chip statusChip;
    public SwipeRefreshLayout refreshLayout;
    public HistoryAdapter adapter;
    public ApiClient api;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final common.RefreshTask refreshTask = new common.RefreshTask(16, this);
    public boolean dataLoaded;
    public boolean offline;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492911, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        api = new ApiClient(requireContext(), 13);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        blockHeightView = view.findViewById(R.id.block_height_view);
        hashrateView = view.findViewById(R.id.hashrate_view);
        difficultyView = view.findViewById(R.id.difficulty_view);
        peersView = view.findViewById(R.id.peers_view);
        totalIssuedView = view.findViewById(R.id.total_issued_view);
        circulatingView = view.findViewById(R.id.circulating_view);
        updatedView = view.findViewById(R.id.updated_view);
        statusChip = view.findViewById(R.id.status_chip);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new HistoryAdapter(false, null);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(2131100423);
        refreshLayout.setOnRefreshListener(new common.RefreshListener(4, this));
        loadStats();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Removing before posting keeps at most one refreshTask pending, however often onStart runs.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 30000L);
    }

    @Override
    public final void onStop() {
        // Drops the pending refreshTask so it cannot run after onStop.
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }

    /**
     * /supply gets 43 200 000 as its second argument, twice the 21 600 000 given to /stats.
     */
    public final void loadStats() {
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        // The reset comes before the three requests, so the flag reflects only this round of
        // responses.
        dataLoaded = false;
        offline = false;
        api.requester.get("/stats", 21600000L, new StatsCallback(this, 0));
        api.requester.get("/supply", 43200000L, new StatsCallback(this, 1));
        api.fetchBlocks(8, new StatsCallback(this, 2));
    }

    public static void refreshStatus(StatsFragment fragment) {
        // Views are touched only when isAdded() is true. Responses arriving otherwise change nothing.
        if (fragment.isAdded()) {
            // A failed stats request in this round shows offline; otherwise the chip text depends
            // only on whether any response in this round came from the cache.
            fragment.statusChip.setText(fragment.offline ? 2131886318 : fragment.dataLoaded ? 2131886125 : 2131886209);
            // The shown time is the local time at which a response was handled.
            fragment.updatedView.setText(fragment.getString(2131886365,
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date())));
            if (fragment.refreshLayout != null) fragment.refreshLayout.setRefreshing(false);
        }
    }
}
