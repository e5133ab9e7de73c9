/*
 * Checks the release-notification switch on the settings tab. The first tap stores the preference,
 * asks for the notification permission and enqueues the unique release-check work, and the second
 * tap cancels that work. WorkManager is swapped for its test instance, which has a synchronous
 * executor, before the activity exists, so enqueueing and cancelling have taken effect by the time
 * the assertions read the work state.
 */
package app.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.materialswitch.MaterialSwitch;

import de.lorsatec.vargamesh.MainActivity;
import de.lorsatec.vargamesh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchTest {

    @Test
    public void switchSchedulesAndCancelsTheReleaseCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This has to run before the activity is built, because once the test instance is
        // installed WorkManager.getInstance returns it, and the synchronous executor applies work
        // changes at once.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setSelectedItemId(R.id.settingsFragment);
        // Drains the main looper so the tab switch's fragment transaction has run and the switch
        // is in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialSwitch toggle = activity.findViewById(2131296588);
        WorkManager workManager = WorkManager.getInstance(app);

        // First tap turns the option on: the flag lands in the settings preferences, the last
        // permission request is for posting notifications, and the unique work is queued.
        toggle.performClick();
        assertTrue(app.getSharedPreferences("vmesh_settings", 0).getBoolean("release_notifications", false));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(WorkInfo.State.ENQUEUED,
                workManager.getWorkInfosForUniqueWork("vmesh_release_check").get().get(0).getState());

        // Second tap turns it off, and the same unique work entry is now reported as cancelled
        // instead of being removed.
        toggle.performClick();
        assertEquals(WorkInfo.State.CANCELLED,
                workManager.getWorkInfosForUniqueWork("vmesh_release_check").get().get(0).getState());
    }
}
