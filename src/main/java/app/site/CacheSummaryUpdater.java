/*
 * Refreshes the downloads screen and then reschedules itself every second. It reads all downloads
 * through DownloadHelper and turns each one that VideoFactory recognizes into a DownloadEntry. It
 * sorts the entries and pushes them into the adapter's list differ. It then toggles the empty view
 * and writes the used cache size and free storage into the summary text, before reposting itself
 * on the activity's handler. Because of that repost, it keeps running until something removes it
 * from the handler.
 */
package app.site;

import S0.J_2;

import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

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
        ExecutorService executorService = DownloadsActivity.executor;
        activity.getClass();
        Iterable downloads = DownloadHelper.getDownloads(activity);
        List collected = new ArrayList();
        Iterator it = downloads.iterator();
        while (true) {
            DownloadEntry entry = null;
            if (!it.hasNext()) {
                break;
            }
            X.c_2 download = (X.c_2) it.next();
            X.n_2 downloadRequest = download.a;
            // A download whose request VideoFactory cannot map yields a null entry and is skipped.
            VideoItem downloadVideo = VideoFactory.getVideo(downloadRequest);
            if (downloadVideo != null) {
                String str = download.a.n;
                // The entry takes the request's n field as its id, the download's b field, and
                // both fields of h, with h.b narrowed to int.
                entry = new DownloadEntry(str, downloadVideo, download.b, (int) download.h.b, download.h.a);
            }
            if (entry != null) {
                collected.add(entry);
            }
        }
        List entries = A1.f_2.R(collected, new S0.p_2(2));
        // Hand the sorted list to the adapter's list differ
        S0.g_2 differ = activity.adapter.c;
        // The generation counter rises on every run, and the current value is handed to the
        // background task below.
        int generation = ++differ.g;
        List previous = differ.e;
        // The check compares identity, so passing the same list object again does nothing; this
        // run always builds a fresh list.
        if (entries != previous) {
            J_2 updateCallback = differ.a;
            // With no previous list there is nothing to diff against. The list is installed
            // directly, updateCallback.p receives 0 and the list size, and differ.a(null) is
            // called.
            if (previous == null) {
                differ.e = entries;
                differ.f = Collections.unmodifiableList(entries);
                updateCallback.p(0, entries.size());
                differ.a(null);
            } else {
                ((Executor) differ.b.o).execute(new S0.e_2(differ, previous, entries, generation));
            }
        }
        View emptyView = activity.emptyView;
        if (emptyView != null) {
            // Visibility 8 hides the empty view when entries exist, and 0 shows it when the list
            // is empty.
            emptyView.setVisibility(!entries.isEmpty() ? 8 : 0);
            TextView textView = activity.summaryView;
            if (textView != null) {
                ExecutorService executor = DownloadHelper.executor;
                DownloadHelper.getDownloadManager(activity);
                L.w_2 cache = DownloadHelper.cache;
                if (cache != null) {
                    long usedBytes;
                    // The cache's h field is read while holding the cache's own lock.
                    synchronized (cache) {
                        usedBytes = cache.h;
                    }
                    int colorDark = UiUtils.colorDark;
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
                // A missing cache, summary view or empty view never returns normally: L1.h_2.g is
                // called with the field's name and then null is thrown.
                L1.h_2.g("cache");
                throw null;
            }
            L1.h_2.g("summary");
            throw null;
        }
        L1.h_2.g("empty");
        throw null;
    }
}
