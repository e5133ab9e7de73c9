/*
 * Runs searches against /search and lists recent blocks. onViewCreated binds the views, wires the
 * search and scan buttons and the refresh hook, and requests 20 blocks; when the arguments carry a
 * non-empty query, it fills the input and searches at once. search clears the three text views,
 * URL-encodes the query and sends it with a ResultCallback that writes the answer back into the
 * public fields.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.journeyapps.barcodescanner.ScanContract;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import client.ApiClient;

import com.google.android.material.textfield.TextInputEditText;

import de.lorsatec.vargamesh.R;

import java.net.URLEncoder;

// ════════════════════════════════════════════════════════════
//  Suche (Adressen, TXID, Block) – API-Aufrufe gecacht
// ════════════════════════════════════════════════════════════
public final class SearchFragment extends Fragment {

    public TextInputEditText queryInput;
    public TextView statusText, resultText, rawText;
    public SwipeRefreshLayout refreshLayout;
    public HistoryAdapter adapter;
    public ApiClient api;

    /**
     * Registering in a field initializer meets the rule that result launchers must be registered
     * before the fragment is created.
     */
    public final androidx.activity.result.ActivityResultLauncher scanLauncher =
            registerForActivityResult(new ScanContract(), new ScanResultHandler(this));

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492910, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        api = new ApiClient(requireContext(), 13);
        queryInput = view.findViewById(R.id.query_input);
        statusText  = view.findViewById(R.id.status_text);
        resultText  = view.findViewById(R.id.result_text);
        rawText     = view.findViewById(R.id.raw_text);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The same ScanResultHandler type serves the adapter, the refresh listener and the scan
        // result.
        adapter = new HistoryAdapter(false, new ScanResultHandler(this));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.search_button).setOnClickListener(new ActionClickListener(this, 0));
        view.findViewById(R.id.scan_button).setOnClickListener(new ActionClickListener(this, 1));
        refreshLayout.setColorSchemeResources(2131100423);
        refreshLayout.setOnRefreshListener(new ScanResultHandler(this));
        // The block list loads on every view creation, independently of any search.
        api.fetchBlocks(20, new ResultCallback(this, 1));

        Bundle args = getArguments();
        String query = args == null ? null : args.getString("query");
        // A query taken from the arguments is not trimmed, unlike one from the search button.
        if (query != null && !query.isEmpty()) {
            queryInput.setText(query);
            search(query);
        }
    }

    public final void search(String query) {
        // Null or empty input shows a toast and leaves the previous result on screen.
        if (query == null || query.isEmpty()) {
            Toast.makeText(requireContext(), 2131886151, Toast.LENGTH_SHORT).show();
            return;
        }
        statusText.setText(2131886192);
        resultText.setText("");
        rawText.setText("");

        // Falls die Kodierung scheitert, wird die Eingabe unverändert gesendet
        String encoded = query;
        try {
            // Encoding makes the query fit into the URL; for example, "a b#" becomes "a+b%23".
            encoded = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {}
        api.requester.get("/search?q=" + encoded, 1800000L, new ResultCallback(this, 0));
    }
}
