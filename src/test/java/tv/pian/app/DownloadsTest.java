/*
 * Drives the offline-download flow end to end under Robolectric against a local SiteServer: a
 * cache request from the player, a PianDownloadService that the test hosts itself, and the
 * downloads screen with its rows and buttons. Each test starts with a new DownloadHelper manager
 * and cache built for the current application. tearDown destroys the hosted service, releases both
 * and clears the static queuedIds set, so static state does not pass from one test to the next.
 * Intents the app starts are only recorded by Robolectric; deliver() hands them to the service,
 * and waitFor() runs the main looper in steps while download threads work.
 */
package tv.pian.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadProgress;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.offline.WritableDownloadIndex;
import androidx.media3.exoplayer.scheduler.Requirements;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.site.DownloadHelper;
import app.site.DownloadItemViewHolder;
import app.site.VideoHelpers;
import app.site.VideoItem;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.SiteServer;
import video.VideoFactory;

/** Offline cache request, download service, downloads screen and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    SiteServer server;
    Application app;
    /**
     * Created by deliver() from the first intent and reused for every later one, so a single
     * service instance sees all commands in a test; null means nothing has been delivered yet.
     */
    ServiceController<PianDownloadService> service;
    /**
     * Counter for the start ids passed to startCommand; JUnit makes a new test instance per
     * method, so it starts from zero in each test.
     */
    int startId;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so request counters such as segmentRequests start from zero.
        server = new SiteServer();
        app = RuntimeEnvironment.getApplication();
        // A manager made by an earlier test class belongs to that test's application.
        DownloadHelper.downloadManager = null;
        DownloadHelper.downloadCache = null;
        // No requirement flags are set, so the manager does not hold downloads back waiting for
        // device conditions.
        DownloadHelper.getDownloadManager(app).setRequirements(new Requirements(0));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        // DownloadService keeps its helpers in a static map; clearing it lets the next test's
        // service build a helper for the next manager instead of the released one.
        DownloadService.clearDownloadManagerHelpers();
        releaseManager();
        // queuedIds is static, so ids still marked as being prepared would otherwise carry into
        // the next test.
        DownloadHelper.queuedIds.clear();
        server.stop();
    }

    /**
     * Releases the static manager and cache and nulls both, so the next getDownloadManager call
     * builds new ones; the second test uses this to act as a new process that reloads the stored
     * download index.
     */
    static void releaseManager() {
        DownloadHelper.downloadManager.release();
        DownloadHelper.downloadCache.release();
        DownloadHelper.downloadManager = null;
        DownloadHelper.downloadCache = null;
    }

    @Test
    public void cacheFromPlayerThenPlayOfflineFromDownloadsScreen() throws Exception {
        // The video's sha256Url is the download's content id, and both cache keys and screen rows
        // are matched against it.
        VideoItem v = video("/video/index.m3u8", "离线测试");
        String id = v.sha256Url();
        ActivityController<PlayerActivity> streaming =
                Robolectric.buildActivity(PlayerActivity.class, VideoHelpers.createPlayerIntent(app, v)).setup();
        View cacheButton = find(streaming.get().getWindow().getDecorView(), TextView.class, "离线缓存");
        cacheButton.performClick();
        assertEquals("正在准备离线缓存", ShadowToast.getTextOfLatestToast());
        // The add request arrives as a started-service intent only after preparation ends, so the
        // test polls until one is queued.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, deliver().getAction());
        waitFor(() -> state(v) == Download.STATE_COMPLETED);
        Download done = DownloadHelper.getDownload(app, id);
        // The stored request carries the video, and VideoFactory rebuilds a VideoItem equal to the
        // one that was cached.
        assertEquals(v, VideoFactory.getVideo(done.request));
        assertFalse(DownloadHelper.downloadCache.getKeys().isEmpty());
        // Every cache key begins with the content id and a bar, which ties each cached piece to
        // this download.
        for (String key : DownloadHelper.downloadCache.getKeys()) assertTrue(key, key.startsWith(id + "|"));
        // A second request for a cached video only says so.
        cacheButton.performClick();
        assertEquals("已在我的缓存中", ShadowToast.getTextOfLatestToast());
        // The repeated request starts no service intent at all.
        assertNull(shadowOf(app).peekNextStartedService());
        streaming.pause().stop().destroy();

        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class).setup();
        DownloadsActivity s = screen.get();
        // Waits for the row and for its poster to load; loading the poster also fills the static
        // THUMB_CACHE, keyed by the poster URL.
        waitFor(() -> row(s, v) != null && row(s, v).thumbnail.getDrawable() != null);
        assertNotNull(DownloadsActivity.THUMB_CACHE.get(v.poster));
        DownloadItemViewHolder h = row(s, v);
        assertEquals("离线测试", h.titleView.getText().toString());
        // A completed row shows the state, 100% and the downloaded bytes formatted the same way
        // Formatter does here.
        assertEquals("已完成  ·  100%  ·  " + Formatter.formatFileSize(s, done.getBytesDownloaded()), h.sizeView.getText().toString());
        assertTrue(h.playButton.isEnabled());
        assertEquals(View.GONE, h.pauseButton.getVisibility());
        assertEquals(View.GONE, s.emptyView.getVisibility());
        // Only the used-space part of the summary is checked; the free space that follows depends
        // on the device.
        String used = Formatter.formatFileSize(s, DownloadHelper.downloadCache.getCacheSpace());
        assertTrue(s.summaryView.getText().toString().startsWith("已用 " + used + "  ·  剩余 "));

        // Play opens the player on the cached copy: it gets ready without asking the server.
        int segments = server.segmentRequests.get();
        h.playButton.performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        PlayerActivity offline = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        // STATE_ENDED is above STATE_READY, so a short video that has already ended also satisfies
        // the wait.
        waitFor(() -> offline.player.getPlaybackState() >= Player.STATE_READY);
        assertNull(offline.player.getPlayerError());
        // Equal segment counts before and after the offline player became ready mean that every
        // segment it read came from the cache.
        assertEquals(segments, server.segmentRequests.get());
        offline.finish();
    }

    @Test
    public void downloadsScreenRowsAndActions() throws Exception {
        // A test WorkManager with a synchronous executor is installed before MainActivity is
        // built, so any work it enqueues runs inline.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // commit writes synchronously, so the primary origin and the flag marking the notification
        // explanation as seen are in place before the activity reads them.
        app.getSharedPreferences("site", 0).edit().putString("primary", server.origin())
                .putBoolean("notification_explained", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class).setup();
        DownloadsActivity s = screen.get();
        // Lets the screen's first load and summary update run before the empty state is checked.
        idle(100);
        assertEquals(View.VISIBLE, s.emptyView.getVisibility());
        assertTrue(s.summaryView.getText().toString().startsWith("已用 " + Formatter.formatFileSize(s, 0) + "  ·  剩余 "));
        // With no active download MainActivity leaves the service alone.
        assertNull(shadowOf(app).peekNextStartedService());

        // The two query strings give the first two videos different URLs and so different content
        // ids; the third points at a playlist the server lacks.
        VideoItem queued = video("/video/index.m3u8?a", "A"), stopped = video("/video/index.m3u8?b", "B"),
                failed = video("/video/missing.m3u8", "C");
        // These rows go straight into the index with no service involved; the manager only sees
        // them after it is rebuilt below.
        put(queued, Download.STATE_QUEUED, 0, 42f);
        put(stopped, Download.STATE_STOPPED, 1, 10f);
        put(failed, Download.STATE_FAILED, 0, -1f);
        // As in a new process, the next manager loads the index.
        releaseManager();
        DownloadHelper.getDownloadManager(app).setRequirements(new Requirements(0));
        // A queued download: MainActivity restarts the service when it resumes.
        main.pause().resume();
        assertEquals(DownloadService.ACTION_INIT, shadowOf(app).getNextStartedService().getAction());
        // The summary updater reposts itself each second and so picks the new rows up.
        waitFor(() -> row(s, queued) != null && row(s, stopped) != null && row(s, failed) != null);
        assertEquals(View.GONE, s.emptyView.getVisibility());
        // Unfinished rows show the state and percent, with the pause button labelled for the
        // action it will take.
        assertRow(row(s, queued), "等待下载  ·  42%  ·  ", "暂停");
        assertRow(row(s, stopped), "已暂停  ·  10%  ·  ", "继续");
        assertRow(row(s, failed), "下载失败  ·  ", "重试");

        // Pause and continue send a stop reason, which the service applies.
        row(s, queued).pauseButton.performClick();
        // Pause on a queued row sends stop reason 1; continue on a stopped row sends 0, which
        // clears the stop.
        assertStopReason(queued, 1);
        row(s, stopped).pauseButton.performClick();
        assertStopReason(stopped, 0);

        // Retry prepares the video again; a failed preparation can be retried.
        for (int i = 0; i < 2; i++) {
            row(s, failed).pauseButton.performClick();
            assertEquals("正在准备离线缓存", ShadowToast.getTextOfLatestToast());
            // The id stays in queuedIds while preparation runs, so its removal marks the end of
            // each attempt, whether it failed or not.
            waitFor(() -> !DownloadHelper.queuedIds.contains(failed.sha256Url()));
            // A later toast must have replaced the preparing message, so each failed attempt
            // reports a result rather than staying silent.
            assertNotEquals("正在准备离线缓存", ShadowToast.getTextOfLatestToast());
        }
        // Preparing the missing playlist fails, so no retry reaches the service.
        assertNull(shadowOf(app).peekNextStartedService());

        // Delete asks first and then has the service remove the download.
        row(s, queued).deleteButton.performClick();
        // The first click only opens a confirmation dialog; nothing is sent until it is confirmed.
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One looper step runs the work the confirm click posted, which starts the remove intent.
        idle(1);
        Intent remove = deliver();
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, remove.getAction());
        assertEquals(queued.sha256Url(), remove.getStringExtra(DownloadService.KEY_CONTENT_ID));
        // state() gives -1 once the download is gone from the index.
        waitFor(() -> state(queued) == -1);

        // The summary updater stays scheduled while the screen is shown and is taken off the
        // handler when the screen stops, so it does not keep reposting in the background.
        assertTrue(s.handler.hasCallbacks(s.summaryUpdater));
        screen.pause().stop();
        assertFalse(s.handler.hasCallbacks(s.summaryUpdater));
    }

    /**
     * Checks a row that is not completed: the state text prefix, play disabled, a visible pause
     * button with the expected label, and delete enabled.
     */
    void assertRow(DownloadItemViewHolder h, String stateText, String pauseText) {
        assertTrue(h.sizeView.getText().toString(), h.sizeView.getText().toString().startsWith(stateText));
        assertFalse(h.playButton.isEnabled());
        assertEquals(pauseText, h.pauseButton.getText().toString());
        assertEquals(View.VISIBLE, h.pauseButton.getVisibility());
        assertTrue(h.deleteButton.isEnabled());
    }

    /**
     * Delivers all pending intents, checks that the last one is a set-stop-reason command for this
     * video with the given reason, then waits until the manager has written that reason to the
     * stored download.
     */
    void assertStopReason(VideoItem v, int reason) throws Exception {
        Intent intent = deliver();
        assertEquals(DownloadService.ACTION_SET_STOP_REASON, intent.getAction());
        assertEquals(v.sha256Url(), intent.getStringExtra(DownloadService.KEY_CONTENT_ID));
        assertEquals(reason, intent.getIntExtra(DownloadService.KEY_STOP_REASON, -1));
        waitFor(() -> DownloadHelper.getDownload(app, v.sha256Url()).stopReason == reason);
    }

    /**
     * The fourth argument is the referer; all test videos share the server's poster and use the
     * site root for it.
     */
    VideoItem video(String path, String title) {
        return new VideoItem(server.origin() + path, title, server.origin() + "/poster.png", server.origin() + "/");
    }

    /**
     * Writes a Download with 2048 bytes and the given percent directly into the manager's index;
     * the request carries the video's JSON as its data, the content length is unknown (-1), and
     * the failure reason is 1 only for failed rows.
     */
    void put(VideoItem v, int state, int stopReason, float percent) throws Exception {
        DownloadProgress progress = new DownloadProgress();
        progress.percentDownloaded = percent;
        progress.bytesDownloaded = 2048;
        DownloadRequest request = new DownloadRequest.Builder(v.sha256Url(), Uri.parse(v.url))
                .setMimeType("application/x-mpegURL").setData(v.toJson().getBytes(StandardCharsets.UTF_8)).build();
        ((WritableDownloadIndex) DownloadHelper.getDownloadManager(app).getDownloadIndex()).putDownload(
                new Download(request, state, 0, 0, -1, stopReason, state == Download.STATE_FAILED ? 1 : 0, progress));
    }

    /**
     * -1 stands for no stored download; no media3 download state uses that value.
     */
    int state(VideoItem v) {
        Download d = DownloadHelper.getDownload(app, v.sha256Url());
        return d == null ? -1 : d.state;
    }

    /** Plays the host's part: delivers the intents sent to PianDownloadService; returns the last. */
    Intent deliver() {
        // Loops until the queue is empty, so no earlier intent is left behind for a later check to
        // pick up by mistake.
        Intent last = null, intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(PianDownloadService.class.getName(), intent.getComponent().getClassName());
            // The service is built from the first intent only; startCommand then feeds that intent
            // and every later one with a new start id.
            if (service == null) service = Robolectric.buildService(PianDownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
            last = intent;
        }
        return last;
    }

    /**
     * Each round moves the paused main looper forward 20 ms of simulated time, then sleeps 5 ms of
     * real time so background threads can post their results between rounds.
     */
    static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Up to 5000 rounds, about 100 s of simulated time and 25 s of real sleep, then the condition
     * is asserted, so a timeout fails the test instead of hanging it.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) idle(1);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only children the RecyclerView has attached are scanned, so a row that is not laid out also
     * returns null; matching is by the holder's content id.
     */
    static DownloadItemViewHolder row(DownloadsActivity s, VideoItem v) {
        RecyclerView list = find(s.getWindow().getDecorView(), RecyclerView.class, null);
        for (int i = 0; i < list.getChildCount(); i++) {
            DownloadItemViewHolder h = (DownloadItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (h.item.contentId.equals(v.sha256Url())) return h;
        }
        return null;
    }

    /**
     * Depth-first search from v for the first view of the given type, and with the given text when
     * text is non-null; the text check casts to TextView, so text only works with TextView types.
     */
    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }
}
