package legacy;

import android.app.Activity;

import androidx.core.view.WindowCompat;

/** Draws the activity behind the system bars on versions before API 31. */
public final class LegacyEdgeToEdgeInstaller {
    public final int mode;
    public final Activity activity;

    public LegacyEdgeToEdgeInstaller(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void install() {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }
}
