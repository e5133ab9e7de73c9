package legacy;

import android.app.Activity;

import androidx.core.view.WindowCompat;

import display.EdgeToEdgeInstaller;

/** Draws the activity behind the system bars on versions before API 31. */
public final class LegacyEdgeToEdgeInstaller extends EdgeToEdgeInstaller {
    public final int mode;

    public LegacyEdgeToEdgeInstaller(int mode, Activity activity) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public final void install() {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }
}
