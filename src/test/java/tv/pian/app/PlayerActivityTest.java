/*
 * Tests PlayerActivity against the local SiteServer's HLS stream under Robolectric: play() builds
 * the activity from VideoHelpers.createPlayerIntent and waits for its playerReady flag, and
 * until() steps the main looper in simulated time with short real sleeps while the player loads on
 * other threads. The tests check request headers, resuming from the video_progress preferences,
 * the speed dialog, state kept across recreation, error dialogs, touch gestures, and two small
 * helpers from app.media and app.site. The server is created again before each test, and the
 * static DownloadHelper manager and cache are reset so none built for another test's application
 * is used.
 */
package tv.pian.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.FixedTrackSelection;
import app.media.ForwardingTrackSelection;
import app.site.VideoHelpers;
import app.site.VideoItem;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Static so the static helpers can read its origin; replaced before each test.
     */
    static SiteServer server;

    @Before public void startServer() throws Exception {
        server = new SiteServer();
        // A download manager made by an earlier test class belongs to that test's application.
        app.site.DownloadHelper.downloadManager = null;
        app.site.DownloadHelper.downloadCache = null;
    }

    @After public void stopServer() { server.stop(); }

    /**
     * At most 4000 rounds of 20 ms simulated and 5 ms real time, about 80 s simulated and 20 s of
     * sleep, before failing with "timed out".
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The fourth argument is the referer, which the first test finds again as the Referer header
     * the server received.
     */
    static VideoItem video(String path) {
        return new VideoItem(server.origin() + path, "测试视频", server.origin() + "/poster.png", server.origin() + "/watch/7");
    }

    static ActivityController<PlayerActivity> play(VideoItem v) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, VideoHelpers.createPlayerIntent(app, v)).setup();
        until(() -> c.get().playerReady);
        return c;
    }

    /**
     * Positions are stored in milliseconds under the video's sha256Url.
     */
    static SharedPreferences progress() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("video_progress", 0);
    }

    /**
     * Depth-first search for a Button whose label equals text; unlike DownloadsTest.find, it only
     * matches Button.
     */
    static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Streams the HLS video with Referer and UA, title bar, resume, speed, recreation. */
    @Test public void playsResumesAndKeepsStateAcrossRecreation() throws Exception {
        // More segments than the three-second stream used by the other tests, so the 8 s seek
        // below lands inside the video.
        server.segments = 20;
        VideoItem v = video("/video/index.m3u8");
        // 1500 ms is stored before launch, so the activity has a position to resume.
        progress().edit().putLong(v.sha256Url(), 1500).commit();
        ActivityController<PlayerActivity> c = play(v);
        PlayerActivity a = c.get();
        assertEquals(server.origin() + "/watch/7", server.lastReferer);
        // The user agent sent to the server ends with the app token and its version.
        assertTrue(server.lastUserAgent, server.lastUserAgent.endsWith(" PianTVApp/1.0.0"));
        // The stored position is resumed once the player is ready.
        assertTrue(a.player.getCurrentPosition() >= 1500);
        View root = a.findViewById(android.R.id.content);
        assertNotNull(button(root, "返回"));
        assertNotNull(button(root, "离线缓存"));

        // Speed dialog: 1.5× is item 4.
        button(root, "倍速").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem picks by list position, so the dialog's item order matters.
        shadowOf(dialog).clickOnItem(4);
        assertEquals(1.5f, a.player.getPlaybackParameters().speed, 0f);
        assertEquals(1.5f, a.playbackSpeed, 0f);

        // Recreation keeps speed, play flag and position.
        a.player.setPlayWhenReady(false);
        // Playback is paused first, so the later check shows that the play flag itself survived
        // rather than falling back to a default.
        long at = a.player.getCurrentPosition();
        c.recreate();
        PlayerActivity b = c.get();
        assertNotSame(a, b);
        until(() -> b.playerReady);
        assertEquals(1.5f, b.player.getPlaybackParameters().speed, 0f);
        assertFalse(b.player.getPlayWhenReady());
        // The position may shift a little during recreation, so 300 ms of slack is allowed.
        assertTrue(Math.abs(b.player.getCurrentPosition() - at) < 300);

        // A position within 5 s of the start is not worth resuming: stop clears it.
        c.pause().stop();
        // Stopping releases the player and sets the field to null.
        assertNull(b.player);
        assertFalse(progress().contains(v.sha256Url()));
        // One in the middle is stored for the next launch.
        c.restart();
        until(() -> b.playerReady);
        // After a seek to 8000 ms, stop saves that position; the check allows 200 ms either way.
        b.player.seekTo(8000);
        until(() -> b.player.getPlaybackState() == Player.STATE_READY && b.player.getCurrentPosition() >= 8000);
        c.stop();
        assertEquals(8000, progress().getLong(v.sha256Url(), 0), 200);
    }

    /** Bad input ends the activity; a playback error offers retry and exit. */
    @Test public void badVideoFinishesAndErrorsOfferRetry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A url with no other video data makes the activity finish at once.
        Intent noMeta = new Intent(app, PlayerActivity.class).putExtra("url", server.origin() + "/video/index.m3u8");
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, noMeta).setup().get().isFinishing());
        // A video whose URL uses ftp is refused the same way.
        Intent ftp = VideoHelpers.createPlayerIntent(app, new VideoItem("ftp://localhost/v.m3u8", "t", "p", "r"));
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, ftp).setup().get().isFinishing());

        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class,
                VideoHelpers.createPlayerIntent(app, video("/video/missing.m3u8"))).setup().get();
        // The missing playlist makes loading fail, and the error dialog only appears after the
        // player reports it.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Player.STATE_IDLE, a.player.getPlaybackState());
        // Retry prepares the player again, which moves it from idle to buffering.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Player.STATE_BUFFERING, a.player.getPlaybackState());
        // The retry fails again and the next dialog's exit button ends the player.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /**
     * Sends a down event, five evenly spaced moves 20 ms apart and an up at 120 ms, all sharing
     * one down time, so the view sees them as a single gesture.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Down and up 50 ms apart at the same point, short enough to count as a tap.
     */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags seek, set brightness and volume; hint hides; double tap toggles play; tap toggles controls. */
    @Test public void gesturesControlThePlayer() throws Exception {
        PlayerActivity a = play(video("/video/index.m3u8")).get();
        View view = a.playerView;
        // setup has laid the view out, so it has a real size, and gesture amounts are measured as
        // fractions of it.
        float w = view.getWidth(), h = view.getHeight();
        assertTrue(w > 0 && h > 0);
        TextView hint = a.hintView;

        // Horizontal drag over half the width seeks by half the 3 s duration.
        a.player.setPlayWhenReady(false);
        // Playback is paused before measuring, so the position after the drag reflects only the
        // seek.
        long start = a.player.getCurrentPosition();
        drag(view, w * 0.2f, h / 2, w * 0.7f, h / 2);
        assertEquals(View.VISIBLE, hint.getVisibility());
        long target = a.player.getCurrentPosition();
        // The check accepts any move over 1000 ms rather than exactly half the duration.
        assertTrue(target - start > 1000);
        assertEquals(VideoHelpers.formatDuration(target), hint.getText().toString());
        // The hint hides within 1 s after the gesture ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, hint.getVisibility());

        // Left half, drag up by half the height: brightness 0.5 + 0.5 = 1.0.
        drag(view, w * 0.25f, h * 0.8f, w * 0.25f, h * 0.3f);
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("亮度 100%", hint.getText().toString());

        // Right half, drag down by the full height: volume goes to 0.
        AudioManager audio = a.getSystemService(AudioManager.class);
        // A starting volume of 5 gives the downward drag something to lower to 0.
        audio.setStreamVolume(3, 5, 0);
        drag(view, w * 0.75f, 0, w * 0.75f, h);
        assertEquals(0, audio.getStreamVolume(3));
        assertEquals("音量 0%", hint.getText().toString());

        // With the controls hidden (the toolbar follows them), a double tap toggles play/pause.
        View toolbar = (View) button(view.getRootView(), "倍速").getParent();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // hideController hides the controls, and the toolbar follows once the looper has run.
        a.playerView.hideController();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, toolbar.getVisibility());
        boolean before = a.player.getPlayWhenReady();
        // Two taps 100 ms apart form a double tap; the 400 ms idle afterwards lets any single-tap
        // timeout pass, which shows that the pair did not also bring the controls back.
        tap(view, w / 2, h / 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(view, w / 2, h / 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(!before, a.player.getPlayWhenReady());
        assertEquals(View.GONE, toolbar.getVisibility());

        // A single tap shows the controls, and the toolbar with them.
        tap(view, w / 2, h / 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /** A forwarded selection reports the format of its selected track in the group; a video without referer hashes like its equal. */
    @Test public void selectedFormatAndVideoHashing() {
        TrackGroup group = new TrackGroup(new Format.Builder().setId("low").build(), new Format.Builder().setId("high").build());
        assertEquals("high", new ForwardingTrackSelection(new FixedTrackSelection(group, 1), group).getSelectedFormat().id);
        // The referer is null here, and an equal item must still be found in a hash set.
        VideoItem a = new VideoItem("https://v.test/a.m3u8", "t", "p", null);
        assertTrue(new HashSet<>(List.of(a)).contains(new VideoItem("https://v.test/a.m3u8", "t", "p", null)));
    }
}
