/*
 * Checks two release feeds on the GitHub Releases API and posts a notification when a feed's
 * newest tag differs from the one stored at the previous run. doWork checks the core feed, then
 * the desktop feed; for each, checkRepository gets the tag through fetchLatestTag, stores it, and
 * calls notifyNewRelease only when it has changed. The last seen tags live in a private
 * preferences file, one key per repository, so state carries over between runs.
 */
package de.lorsatec.vargamesh.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.lorsatec.vargamesh.MainActivity;
import de.lorsatec.vargamesh.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls the GitHub Releases API for the core and desktop repositories. A notification
 * is posted only when the newest tag has changed since the last poll; the first poll
 * records the current tag silently.
 */
public final class ReleaseCheckWorker extends Worker {

  private static final String API_CORE =
      "https://api.github.com/repos/example-owner/vargamesh-core/releases?per_page=1";
  private static final String API_DESKTOP =
      "https://api.github.com/repos/example-owner/vargamesh-desktop/releases?per_page=1";

  public final SharedPreferences prefs;

  public ReleaseCheckWorker(Context ctx, WorkerParameters params) {
    super(ctx, params);
    prefs = ctx.getSharedPreferences("vmesh_release_monitor", Context.MODE_PRIVATE);
  }

  @Override
  public final Result doWork() {
    try {
      // Each repository has its own key and notification id. An exception here skips the desktop
      // check and fails the whole run.
      checkRepository("Core", API_CORE, "core_tag", 1001);
      checkRepository("Desktop", API_DESKTOP, "desktop_tag", 1002);
      return Result.success();
    } catch (Exception ignored) {
      // Network or parsing failure: report this run as failed.
      return Result.failure();
    }
  }

  public final void checkRepository(String label, String apiUrl, String prefsKey, int notificationId)
      throws Exception {
    String latestTag = fetchLatestTag(apiUrl);
    // A non-200 response, an empty release list or a non-object first entry gives null; a missing
    // tag_name gives an empty string. Either way the stored tag stays as it was.
    if (latestTag == null || latestTag.isEmpty()) return;
    String lastSeen = prefs.getString(prefsKey, "");
    // The tag is stored before deciding whether to notify, so a notification that is skipped for
    // lack of permission is not retried. Example: stored "v1.2", fetched "v1.3" saves "v1.3" and
    // notifies; the next run fetches "v1.3" again and stays silent.
    prefs.edit().putString(prefsKey, latestTag).apply();
    // An empty stored value means no earlier poll, so the first tag is recorded without a
    // notification.
    if (lastSeen.isEmpty() || lastSeen.equals(latestTag)) return;
    notifyNewRelease(label, latestTag, notificationId);
  }

  /** Returns the tag_name of the newest release, or null if there is none. */
  private String fetchLatestTag(String apiUrl) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
    conn.setRequestProperty("Accept", "application/vnd.github+json");
    conn.setRequestProperty("User-Agent", "VargaMesh-Android/0.1.0");
    conn.setConnectTimeout(8000);
    conn.setReadTimeout(10000);
    // A rejected or rate-limited request returns null rather than throwing, so that run still
    // reports success.
    if (conn.getResponseCode() != 200) {
      conn.disconnect();
      return null;
    }
    StringBuilder body = new StringBuilder();
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
    String line;
    try {
      while ((line = reader.readLine()) != null) body.append(line);
    } finally {
      reader.close();
      conn.disconnect();
    }
    JSONArray releases = new JSONArray(body.toString());
    if (releases.length() == 0) return null;
    JSONObject newest = releases.optJSONObject(0);
    return newest == null ? null : newest.optString("tag_name", "");
  }

  private void notifyNewRelease(String label, String tag, int notificationId) {
    Context ctx = getApplicationContext();
    // Runtime notification permission (Android 13+); without it nothing is posted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    Intent open = new Intent(ctx, MainActivity.class);
    // Using the notification id as request code keeps the two repositories' pending intents apart.
    PendingIntent pending = PendingIntent.getActivity(
        ctx, notificationId, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    Notification notification =
        new NotificationCompat.Builder(ctx, "vmesh_releases")
            .setSmallIcon(R.drawable.ic_app)
            .setContentTitle(ctx.getString(R.string.notification_title))
            .setContentText(ctx.getString(R.string.notification_text, label, tag))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build();
    // Reusing the id replaces any earlier notification for the same repository.
    NotificationManagerCompat.from(ctx).notify(notificationId, notification);
  }
}
