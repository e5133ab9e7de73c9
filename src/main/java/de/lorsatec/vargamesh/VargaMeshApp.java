package de.lorsatec.vargamesh;

import monitor.ReleaseMonitor;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Application entry point. Applies the saved theme mode and creates the notification
 * channel used for release notifications.
 */
public final class VargaMeshApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Apply the persisted theme mode once, before any Activity is created.
        AppCompatDelegate.setDefaultNightMode(
                getSharedPreferences("vmesh_settings", MODE_PRIVATE).getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_YES));
        NotificationManager nm = getSystemService(NotificationManager.class);
        // This runs on every start. An existing channel keeps the importance the user chose. The
        // id must match the one the release worker posts to.
        NotificationChannel channel = new NotificationChannel(
                "vmesh_releases",
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.notification_channel_desc));
        nm.createNotificationChannel(channel);

        // Start the release monitor when release notifications are enabled.
        if (getSharedPreferences("vmesh_settings", MODE_PRIVATE)
                .getBoolean("release_notifications", false)) {
            // Release notifications stay off until the key is written.
            ReleaseMonitor.start(this);
        }
    }
}
