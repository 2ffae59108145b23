/*
 * Exposes methods that JavaScript in MainActivity's WebView can call: queue a video download,
 * report app and download statistics as JSON, open DownloadsActivity, and start playback.
 * cacheVideo and playVideo both build a VideoItem from the page's four strings through
 * VideoFactory. Input that does not produce a video is ignored. MainChromeClient also calls
 * getAppInfo directly for its prompt-based bridge.
 */
package app.site;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import java.util.Iterator;
import java.util.List;

import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import tv.pian.app.DownloadsActivity;
import tv.pian.app.MainActivity;

import video.VideoFactory;

public final class WebAppBridge {
    public final MainActivity activity;

    public WebAppBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void cacheVideo(String url, String title, String poster, String referer) {
        VideoItem video = VideoFactory.createVideo(url, title, poster, referer);
        // A null VideoItem makes the call a silent no-op, with no error returned to the page.
        if (video != null) {
            DownloadHelper.startDownload(this.activity, video);
        }
    }

    @JavascriptInterface
    public final String getAppInfo() {
        try {
            Context context = this.activity;
            List downloads = DownloadHelper.getDownloads(context);
            // The version fields are fixed literals and are not read from the package.
            JSONObject info = new JSONObject().put("versionName", "1.0.0").put("versionCode", 1)
                    .put("package", context.getPackageName());
            JSONObject counts = new JSONObject().put("count", downloads.size());
            boolean empty = downloads.isEmpty();
            int completed = 0;
            if (!empty) {
                Iterator it = downloads.iterator();
                while (it.hasNext()) {
                    // State 3 marks a finished download
                    if (((Download) it.next()).state == Download.STATE_COMPLETED && ++completed < 0) {
                        // Counting throws ArithmeticException only if completed wraps past
                        // Integer.MAX_VALUE.
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
            JSONObject withCompleted = counts.put("completed", completed);
            DownloadHelper.getDownloadManager(context);
            // DownloadHelper.downloadCache is read only after getDownloadManager has been called with the
            // context.
            SimpleCache downloadCache = DownloadHelper.downloadCache;
            if (downloadCache == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cache");
                throw null;
            }
            long cacheBytes;
            synchronized (downloadCache) {
                cacheBytes = downloadCache.getCacheSpace();
            }
            // The result nests the counts under downloads, for example {versionName: 1.0.0,
            // versionCode: 1, package: ..., downloads: {count: 4, completed: 3, bytes: ...}}.
            JSONObject body = info.put("downloads", withCompleted.put("bytes", cacheBytes));
            return body.toString();
        } catch (Throwable thrown) {
            // Any failure, including a JSONException, reaches the JavaScript caller unchanged
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @JavascriptInterface
    public final void openDownloads() {
        Context context = this.activity;
        context.startActivity(new Intent(context, (Class<?>) DownloadsActivity.class));
    }

    @JavascriptInterface
    public final void playVideo(String url, String title, String poster, String referer) {
        VideoItem video = VideoFactory.createVideo(url, title, poster, referer);
        if (video != null) {
            Context context = this.activity;
            // VideoHelpers.createPlayerIntent builds the player intent; this method only starts
            // it.
            context.startActivity(VideoHelpers.createPlayerIntent(context, video));
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
