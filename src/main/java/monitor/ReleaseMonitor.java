package monitor;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.lorsatec.vargamesh.notifications.ReleaseCheckWorker;

import java.util.concurrent.TimeUnit;

/** Schedules the periodic release check; NotificationSwitchListener cancels it by its name. */
public final class ReleaseMonitor {
    private ReleaseMonitor() {
    }

    public static void start(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ReleaseCheckWorker.class, 12, TimeUnit.HOURS)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // KEEP leaves an already scheduled check and its timing as they are.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("vmesh_release_check", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
