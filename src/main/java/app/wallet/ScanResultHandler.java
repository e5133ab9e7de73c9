/*
 * Handles two search-screen events: pull-to-refresh and results from the barcode scanner. A
 * refresh reloads the recent blocks. A scanned text becomes a search query in three tries: text
 * starting with "vm1" is kept as it is; a "vargamesh" URI is stripped down to its path; and last,
 * a 64-character hex string or an all-digit string is accepted. Text that matches none of these
 * shows a toast instead.
 */
package app.wallet;

import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ScanResultHandler implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
    public final SearchFragment fragment;

    public ScanResultHandler(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object value) {
        ScanIntentResult result = (ScanIntentResult) value;
        SearchFragment searchFragment = this.fragment;
        String contents = result.getContents();
        // Null contents, as for a cancelled scan, end here with no toast.
        if (contents != null) {
            String text = contents.trim();
            String query = null;
            if (text.startsWith("vm1")) {
                query = text;
            } else {
                try {
                    Uri uri = Uri.parse(text);
                    if ("vargamesh".equalsIgnoreCase(uri.getScheme())) {
                        String part = uri.getSchemeSpecificPart();
                        int queryStart = part.indexOf('?');
                        query = (queryStart >= 0 ? part.substring(0, queryStart) : part).replace("//", "").trim();
                    }
                } catch (Exception ignored) {
                }
                // Parse errors are swallowed above, so this pattern test is the fallback for any
                // text the URI step did not resolve.
                if (query == null && text.matches("[0-9a-fA-F]{64}|[0-9]+")) {
                    query = text;
                }
            }
            // A URI whose path is empty yields "" and falls through to the toast.
            if (query != null && !query.isEmpty()) {
                searchFragment.queryInput.setText(query);
                searchFragment.search(query);
            } else {
                Toast.makeText(searchFragment.requireContext(), 2131886332, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        SearchFragment searchFragment = this.fragment;
        // Reloads the 20 latest blocks; the result goes to a ResultCallback bound to this
        // fragment.
        searchFragment.api.fetchBlocks(20, new ResultCallback(searchFragment, 1));
    }
}
