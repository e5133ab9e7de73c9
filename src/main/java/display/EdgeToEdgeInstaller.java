package display;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/** Draws the activity behind the system bars (API 31 and up). */
public class EdgeToEdgeInstaller {
    public final Activity activity;

    public EdgeToEdgeInstaller(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        EdgeToEdge.enable((ComponentActivity) activity);
    }
}
