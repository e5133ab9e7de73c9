/*
 * Runs the release-check work that ReleaseMonitor schedules on Robolectric's test WorkManager
 * against a local server that plays GitHub's releases for two repositories. Each test drives one
 * period at a time through poll, then checks the last seen tags the monitor stores in
 * SharedPreferences and the notifications posted through the shadow NotificationManager. The test
 * WorkManager must be set up before ReleaseMonitor.start so the monitor enqueues its unique work
 * there, and poll needs the id of that work.
 */
package de.lorsatec.vargamesh.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import de.lorsatec.vargamesh.MainActivity;

import java.util.UUID;

import monitor.ReleaseMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.ReleasesServer;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCheckWorkerTest {
    static final String CORE = "example-owner/vargamesh-core", DESKTOP = "example-owner/vargamesh-desktop";
    final ReleasesServer server = new ReleasesServer();
    Application app;
    ShadowNotificationManager notifications;
    /**
     * The preferences file where the monitor keeps the last seen tag per repository, under the
     * keys core_tag and desktop_tag.
     */
    SharedPreferences tags;
    UUID id;

    @Before
    public void setUp() throws Exception {
        ReleasesServer.redirectGithubTo(server.start().port());
        // Both repositories have a release from the start, so the first poll has a tag to store
        // for each.
        server.setRelease(CORE, "v1.0");
        server.setRelease(DESKTOP, "d1.0");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        tags = app.getSharedPreferences("vmesh_release_monitor", 0);
        // SynchronousExecutor runs the worker inside the TestDriver calls of poll, so the
        // assertions straight after a poll already see its results.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ReleaseMonitor.start(app);
        // The periodic request stored under this unique name is the one that poll drives.
        id = WorkManager.getInstance(app).getWorkInfosForUniqueWork("vmesh_release_check").get().get(0).getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One period of the scheduled work: the first runs once the network is there, later ones after their period. */
    void poll() {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        driver.setPeriodDelayMet(id);
        driver.setAllConstraintsMet(id);
    }

    @Test
    public void firstPollIsSilentAndANewTagNotifiesOncePerRepository() {
        poll();
        assertEquals("v1.0", tags.getString("core_tag", null));
        assertEquals("d1.0", tags.getString("desktop_tag", null));
        // The first poll only records the tags and announces nothing.
        assertEquals(0, notifications.size());

        server.setRelease(CORE, "v1.1");
        server.setRelease(DESKTOP, "d1.1");
        poll();
        assertEquals(2, notifications.size());
        // 1001 and 1002 are the notifications of the two repositories; both use the same channel
        // and open MainActivity when tapped.
        for (int nid : new int[] {1001, 1002}) {
            Notification n = notifications.getNotification(nid);
            assertEquals("vmesh_releases", n.getChannelId());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("VargaMesh Core v1.1 is available",
                notifications.getNotification(1001).extras.getString(Notification.EXTRA_TEXT));

        // The shadow is emptied so that a further poll with unchanged tags has to post nothing at
        // all.
        app.getSystemService(NotificationManager.class).cancelAll();
        poll();
        assertEquals("v1.1", tags.getString("core_tag", null));
        assertEquals(0, notifications.size());
    }

    @Test
    public void errorAnswerOrNoReleaseKeepsTheStoredTag() {
        poll();
        // v2.0 is published while the server answers 500, so the stored tag must stay at v1.0.
        server.setRelease(CORE, "v2.0");
        server.setStatus(500);
        poll();
        // The status is reset to 200 first, so that the next poll checks the case of no release
        // rather than the error again.
        server.setStatus(200);
        server.setRelease(CORE, null);
        poll();
        assertEquals("v1.0", tags.getString("core_tag", null));
        assertEquals(0, notifications.size());
    }

    @Test
    public void withoutPermissionNothingIsPosted() {
        poll();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        server.setRelease(CORE, "v1.1");
        poll();
        // The stored tag still moves to v1.1 without the permission; only the notification is held
        // back.
        assertEquals("v1.1", tags.getString("core_tag", null));
        assertEquals(0, notifications.size());
    }
}
