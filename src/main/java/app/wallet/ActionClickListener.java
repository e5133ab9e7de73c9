/*
 * Serves the search and scan buttons of SearchFragment, picked by mode: mode 0 searches the input
 * text, and any other mode launches a QR-only scan through the fragment's scanLauncher.
 */
package app.wallet;

import android.view.View;

import java.util.Arrays;
import java.util.HashMap;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;

    public ActionClickListener(SearchFragment  fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final SearchFragment fragment;

    @Override
    public final void onClick(View  it) {
        switch (mode) {
            case 0:
                // Trimming turns "  abc " into "abc"; text of only spaces reaches search as empty,
                // which shows a toast and sends nothing.
                fragment.search(String.valueOf(fragment.queryInput.getText()).trim());
                break;
            default:
                scan.ScanRequest options = new scan.ScanRequest();
                String prompt = fragment.getString(2131886337);
                HashMap extras = options.extras;
                // The prompt goes into extras only when it is non-null; beep and locked
                // orientation are both set off.
                if (prompt != null) {
                    extras.put("PROMPT_MESSAGE", prompt);
                }
                Boolean disabled = Boolean.FALSE;
                extras.put("BEEP_ENABLED", disabled);
                extras.put("SCAN_ORIENTATION_LOCKED", disabled);
                options.formats = Arrays.asList(new String[]{"QR_CODE"});
                fragment.scanLauncher.launch(options);
                break;
        }
    }
}
