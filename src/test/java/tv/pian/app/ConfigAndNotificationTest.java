/*
 * Robolectric tests of MainActivity's start-up config and of the notification poll, each run
 * against a local SiteServer whose origin is stored as the "primary" preference before any
 * activity starts. WorkManager is replaced by a test instance with a synchronous executor, so the
 * work MainActivity schedules can be queried right after setup. A test either lets the config land
 * at once (launch) or first blocks the background executor with a latch (hold), so that it can act
 * before the config is applied and then release it. Results are read from the "site" preferences,
 * the server's recorded requests, the shown dialogs and the shadow NotificationManager.
 */
package tv.pian.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndNotificationTest {
    /**
     * The runtime permission the prompt leads to; it is granted through the shadow application,
     * never by a real user.
     */
    static final String PERMISSION = "android.permission.POST_NOTIFICATIONS";
    SiteServer server;
    String home;
    Application app;

    @Before public void setUp() throws Exception {
        server = new SiteServer();
        home = server.origin();
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // commit writes synchronously, so the first onCreate already finds the test server as its
        // primary.
        prefs().edit().putString("primary", home).commit();
    }

    @After public void tearDown() { server.stop(); }

    /**
     * Mode 0 is private; the tests read primary, backups, config and notification_id from this
     * file.
     */
    SharedPreferences prefs() { return app.getSharedPreferences("site", 0); }

    ActivityController<MainActivity> launch() throws Exception {
        // setup drives create, start and resume; configApplied then applies the server's config,
        // so callers get an activity in its settled state.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        configApplied();
        return c;
    }

    /** Lets LoadTask finish on the background executor, then runs MainTask on the UI thread. */
    static void configApplied() throws Exception {
        // The 30 s bound turns a stuck fetch into a TimeoutException rather than a hung test.
        MainActivity.backgroundExecutor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    /** Holds the background executor, so the config is applied only after the caller's next steps. */
    static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        // Queued before the activity is built, so the LoadTask from onCreate waits behind it until
        // the caller counts the latch down.
        MainActivity.backgroundExecutor.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Rethrown unchecked because a Runnable cannot throw InterruptedException.
                throw new RuntimeException(e);
            }
        });
        return latch;
    }

    /**
     * The "android" entry of a served config; for example, android(5, false, url) gives
     * latest_code 5 and latest_version "1.5", with min_code fixed at 1.
     */
    static Map<String, Object> android(int latest, boolean force, String apk) {
        return Map.of("latest_code", latest, "latest_version", "1." + latest, "changelog", "修复播放",
                "apk_url", apk, "force_update", force, "min_code", 1);
    }

    ListenableWorker.Result poll() throws Exception {
        // Runs one NotificationPoll directly, outside any schedule, and returns success or, when
        // the server fails, retry.
        return TestListenableWorkerBuilder.from(app, NotificationPoll.class).build().startWork().get(30, TimeUnit.SECONDS);
    }

    @Test public void startupConfigSwitchesPrimaryMergesBackupsReschedulesAndOffersTheUpdate() throws Exception {
        SiteServer next = new SiteServer();
        try {
            // The explanation flag is set so that no permission prompt is shown, and shownDialog
            // holds the update dialog.
            prefs().edit().putString("backups", "[\"https://old.test\"]").putBoolean("notification_explained", true).commit();
            server.config.put("primary_domain", next.origin() + "/");
            // The expected result is old.test then b.test: the host is lowercased and its path
            // dropped, the plain-http domain is left out, and old.test is not added twice.
            server.config.put("backup_domains", List.of("https://B.test/path", "http://plain.test", "https://old.test"));
            server.config.put("notify_poll_minutes", 30);
            server.config.put("android", android(5, false, home + "/app.apk"));
            // Held so the work scheduled with the old config can be read before the new one
            // applies.
            CountDownLatch held = hold();
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            WorkManager wm = WorkManager.getInstance(app);
            // Kept to show later that the reschedule changed this same work instead of adding
            // another.
            UUID scheduled = wm.getWorkInfosForUniqueWork("notification_poll").get().get(0).getId();
            held.countDown();
            configApplied();

            assertEquals(next.origin(), prefs().getString("primary", null));
            // JSONArray.toString escapes slashes as \/, so they are unescaped before comparing.
            assertEquals("[\"https://old.test\",\"https://b.test\"]",
                    new JSONArray(prefs().getString("backups", null)).toString().replace("\\/", "/"));
            assertEquals(30, new org.json.JSONObject(prefs().getString("config", "{}")).getInt("notify_poll_minutes"));
            // Still on the initial home, so the new primary is loaded.
            assertEquals(next.origin(), shadowOf(a.webView).getLastLoadedUrl());
            // The same periodic work, now every 30 minutes.
            List<WorkInfo> works = wm.getWorkInfosForUniqueWork("notification_poll").get();
            assertEquals(1, works.size());
            assertEquals(scheduled, works.get(0).getId());
            // The new period is the config's notify_poll_minutes, 30.
            assertEquals(TimeUnit.MINUTES.toMillis(30), works.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

            AlertDialog update = a.shownDialog;
            assertTrue(update.isShowing());
            assertTrue(shadowOf(update).isCancelable());
            assertEquals("修复播放", shadowOf(update).getMessage().toString());
            assertEquals("稍后", update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent download = shadowOf(a).getNextStartedActivity();
            assertEquals(home + "/app.apk", download.getDataString());
            assertFalse(update.isShowing());

            // A forced update: not cancelable, no 稍后, and the dialog stays after 下载更新.
            next.config.put("android", android(6, true, home + "/app.apk"));
            // This launch reads the stored primary, now next, so next's forced config is the one
            // fetched.
            MainActivity b = launch().get();
            AlertDialog forced = b.shownDialog;
            assertTrue(forced.isShowing());
            assertFalse(shadowOf(forced).isCancelable());
            assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(home + "/app.apk", shadowOf(b).getNextStartedActivity().getDataString());
            assertTrue(forced.isShowing());
        } finally {
            next.stop();
        }
    }

    @Test public void changedPrimaryIsNotLoadedOnceThePageMovedOn() throws Exception {
        SiteServer next = new SiteServer();
        try {
            server.config.put("primary_domain", next.origin());
            prefs().edit().putBoolean("notification_explained", true).commit();
            CountDownLatch held = hold();
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The page leaves the initial home before the held config arrives.
            a.loadSite(home + "/other");
            held.countDown();
            configApplied();
            assertEquals(next.origin(), prefs().getString("primary", null));
            // The new primary is stored but not loaded, because the page is no longer on the
            // initial home.
            assertEquals(home + "/other", shadowOf(a.webView).getLastLoadedUrl());
            // No answer from any server: nothing stored changes.
            server.failing = true;
            next.failing = true;
            // Both servers fail, so LoadTask hands null on and the stored primary stays next's.
            launch();
            assertEquals(next.origin(), prefs().getString("primary", null));
        } finally {
            next.stop();
        }
    }

    @Test public void permissionIsExplainedOnceAndGrantingItStartsAPoll() throws Exception {
        // Destroying the activity closes the prompt with it.
        AlertDialog first = launch().destroy().get().shownDialog;
        assertFalse(first.isShowing());
        // Removed so that the next launch explains the permission again.
        prefs().edit().remove("notification_explained").commit();
        MainActivity a = launch().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("接收新片推送", shadowOf(prompt).getTitle().toString());
        // The positive button leads to the system permission request, which the shadow records.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(PERMISSION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(PERMISSION);
        // 0 is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        // The immediate poll runs on WorkManager's worker: the first run only records the newest id.
        for (int i = 0; i < 1200 && !prefs().contains("notification_id"); i++) Thread.sleep(25);
        // since=0 because no notification id was stored yet.
        assertTrue(server.requests.contains("/wp-json/pian-app/v1/notifications?since=0"));
        assertTrue(prefs().contains("notification_id"));

        ShadowAlertDialog.reset();
        // The flag is set again by now, so this launch shows no dialog.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void pollRecordsFirstPostsLaterItemsWhoseTapsAreCheckedAndRetriesOnFailure() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        prefs().edit().putBoolean("notification_explained", true).commit();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        server.addNotification(3, "旧片", "早就有了", home + "/v/3");
        // The first poll only stores the newest id, 3, and posts nothing.
        assertEquals(ListenableWorker.Result.success(), poll());
        assertEquals(3, prefs().getLong("notification_id", -1));
        assertEquals(0, shadowOf(nm).size());

        server.addNotification(9, "新片", "今晚上线", home + "/v/9");
        // Id 5 is below 9 but above the stored 3, so both are posted and the stored id becomes the
        // largest, 9.
        server.addNotification(5, "外站", "别处", "https://elsewhere.test/v/5");
        assertEquals(ListenableWorker.Result.success(), poll());
        assertEquals(9, prefs().getLong("notification_id", -1));
        assertEquals(2, shadowOf(nm).size());
        // Each notification is tagged with its id as a string, with notification id 0.
        Notification n = shadowOf(nm).getNotification("9", 0);
        assertEquals("新片", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("new_films", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("new_films"));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Intent away = shadowOf(shadowOf(nm).getNotification("5", 0).contentIntent).getSavedIntent();

        ActivityController<MainActivity> c = launch();
        c.newIntent(tap);
        assertEquals(home + "/v/9", shadowOf(c.get().webView).getLastLoadedUrl());
        // Another URL with a wrong token is ignored: nothing loads and no activity starts.
        c.newIntent(new Intent(tap).putExtra("url", home + "/v/3").putExtra("notification_token", "wrong"));
        assertEquals(home + "/v/9", shadowOf(c.get().webView).getLastLoadedUrl());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // An off-site link opens outside the app while the WebView keeps its page.
        c.newIntent(away);
        assertEquals("https://elsewhere.test/v/5", shadowOf(c.get()).getNextStartedActivity().getDataString());
        assertEquals(home + "/v/9", shadowOf(c.get().webView).getLastLoadedUrl());

        server.failing = true;
        // A failing server makes the poll ask for a retry and leaves the stored id at 9.
        assertEquals(ListenableWorker.Result.retry(), poll());
        assertEquals(9, prefs().getLong("notification_id", -1));
    }
}
