package app.wallet;

import H0.i0_2;

import android.content.Context;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;

import de.lorsatec.vargamesh.MainActivity;

/**
 * Mode 0 handles the release-notification switch of SettingsFragment. Any other mode forwards the
 * change to the listener held by a Chip.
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
                SettingsFragment fragment = (SettingsFragment) target;
                // The choice is saved before any permission request or scheduling, so it persists
                // even if the permission is refused.
                fragment.N().getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE).edit().putBoolean("release_notifications", isChecked).apply();
                if (isChecked) {
                    Fragment hostFragment = fragment;
                    if (hostFragment.h() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) hostFragment.h();
                        // The notification runtime permission exists only from API 33. Older
                        // versions need no request.
                        if (Build.VERSION.SDK_INT >= 33
                                && C.f_2.a(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                            activity.notificationPermissionLauncher.a("android.permission.POST_NOTIFICATIONS");
                        }
                    }
                    // Scheduling runs whether or not the permission was granted, and also outside
                    // MainActivity.
                    release.ReleaseCheckScheduler.schedule(fragment.N());
                } else {
                    // Cancels the unique release-check work
                    v0.r_2 workManager = v0.r_2.j0(fragment.N());
                    u0.h config = workManager.b.m;
                    String workName = "CancelWorkByName_" + "vmesh_release_check";
                    E0.l_2 executor = (E0.l_2) workManager.d.a;
                    i0_2.y(config, workName, executor, new E0.b_2(0, workManager));
                }
                break;
            default:
                CompoundButton.OnCheckedChangeListener chipListener = ((Chip) target).l;
                // A Chip without a listener simply drops the change.
                if (chipListener != null) {
                    chipListener.onCheckedChanged(buttonView, isChecked);
                }
                break;
        }
    }
}
