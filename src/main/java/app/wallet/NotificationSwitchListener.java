/*
 * Reacts to the release-notification switch: it saves the new state in private preferences, and on
 * enabling it asks for notification permission where needed and starts the release monitor, while
 * on disabling it cancels the release-check work. The target is kept as a plain Object and cast
 * per mode.
 */
package app.wallet;

import androidx.work.WorkManager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import de.lorsatec.vargamesh.MainActivity;

/**
 * Mode 0 handles the release-notification switch of SettingsFragment. Any other mode forwards the
 * change nowhere: nothing creates this listener with another mode.
 */
public final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public NotificationSwitchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final Object target;


    @Override
    public final void onCheckedChanged(CompoundButton  buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                // Mode 0 needs target to be a SettingsFragment; any other object fails here with
                // ClassCastException.
                SettingsFragment fragment = (SettingsFragment) target;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                fragment.requireContext().getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE).edit().putBoolean("release_notifications", isChecked).apply();
                if (isChecked) {
                    if (fragment.getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) fragment.getActivity();
                        // Only API 33 and later ask for POST_NOTIFICATIONS at runtime, so older
                        // devices skip the request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    }
                    // The permission request is asynchronous, so the monitor starts at once
                    // whatever the user answers, and also when the activity is not a MainActivity.
                    monitor.ReleaseMonitor.start(fragment.requireContext());
                } else {
                    // Cancels the unique release-check work
                    WorkManager.getInstance(fragment.requireContext()).cancelUniqueWork("vmesh_release_check");
                }
                break;
            default:
                break;
        }
    }
}
