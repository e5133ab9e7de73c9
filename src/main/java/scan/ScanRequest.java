/*
 * Collects scanner extras and barcode formats and applies them to the options just before the scan
 * intent is built.
 */
package scan;

import android.content.Context;
import android.content.Intent;

import com.journeyapps.barcodescanner.ScanOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Scanner options filled through extras and formats, which go into the scan intent. */
public final class ScanRequest extends ScanOptions {
    public final HashMap<String, Object> extras = new HashMap<>();
    public List<String> formats;

    @Override
    public Intent createScanIntent(Context context) {
        // Extras and formats are copied onto the options on each call, so later changes show up in
        // the next intent.
        for (Map.Entry<String, Object> extra : extras.entrySet()) addExtra(extra.getKey(), extra.getValue());
        if (formats != null) setDesiredBarcodeFormats(formats);
        return super.createScanIntent(context);
    }
}
