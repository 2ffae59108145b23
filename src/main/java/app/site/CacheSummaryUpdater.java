/*
 * Refreshes the downloads screen and then reschedules itself every second. It reads all downloads
 * through DownloadHelper and turns each one that VideoFactory recognizes into a DownloadEntry. It
 * sorts the entries and pushes them into the adapter's list differ. It then toggles the empty view
 * and writes the used cache size and free storage into the summary text, before reposting itself
 * on the activity's handler. Because of that repost, it keeps running until something removes it
 * from the handler.
 */
package app.site;

import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import tv.pian.app.DownloadsActivity;

import video.VideoFactory;

public final class CacheSummaryUpdater implements Runnable {
    public final DownloadsActivity activity;

    public CacheSummaryUpdater(DownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadsActivity activity = this.activity;
        Iterable downloads = DownloadHelper.getDownloads(activity);
        List collected = new ArrayList();
        Iterator it = downloads.iterator();
        while (true) {
            DownloadEntry entry = null;
            if (!it.hasNext()) {
                break;
            }
            Download download = (Download) it.next();
            DownloadRequest downloadRequest = download.request;
            // A download whose request VideoFactory cannot map yields a null entry and is skipped.
            VideoItem downloadVideo = VideoFactory.getVideo(downloadRequest);
            if (downloadVideo != null) {
                String id = download.request.id;
                // The entry takes the request's id field as its id, the download's state field, and
                // both fields of progress, with progress.percentDownloaded narrowed to int.
                entry = new DownloadEntry(id, downloadVideo, download.state, (int) download.getPercentDownloaded(), download.getBytesDownloaded());
            }
            if (entry != null) {
                collected.add(entry);
            }
        }
        List entries = CollectionsKt.sortedWith(collected, new DownloadEntryOrder());
        // Hand the sorted list to the adapter's list differ
        // The check compares identity, so passing the same list object again does nothing; this
        // run always builds a fresh list.
        activity.adapter.submitList(entries);
        View emptyView = activity.emptyView;
        if (emptyView != null) {
            // Visibility 8 hides the empty view when entries exist, and 0 shows it when the list
            // is empty.
            emptyView.setVisibility(!entries.isEmpty() ? 8 : 0);
            TextView textView = activity.summaryView;
            if (textView != null) {
                DownloadHelper.getDownloadManager(activity);
                SimpleCache cache = DownloadHelper.downloadCache;
                if (cache != null) {
                    long usedBytes;
                    // The cache's totalSpace field is read while holding the cache's own lock.
                    synchronized (cache) {
                        usedBytes = cache.getCacheSpace();
                    }
                    String used = Formatter.formatFileSize(activity, usedBytes);
                    String path = activity.getFilesDir().getPath();
                    StatFs statFs = new StatFs(path);
                    // Free space is measured on the filesystem that holds getFilesDir().
                    long freeBytes = statFs.getAvailableBytes();
                    textView.setText("已用 " + used + "  ·  剩余 " + Formatter.formatFileSize(activity, freeBytes));
                    // The 1000 ms repost makes this a polling loop. It happens only when the empty
                    // view, the summary view and the cache all exist, because every other path
                    // throws.
                    this.activity.handler.postDelayed(this, 1000L);
                    return;
                }
                // A missing cache, summary view or empty view never returns normally: Intrinsics.throwUninitializedPropertyAccessException is
                // called with the field's name and then null is thrown.
                Intrinsics.throwUninitializedPropertyAccessException("cache");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("summary");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("empty");
        throw null;
    }
}
