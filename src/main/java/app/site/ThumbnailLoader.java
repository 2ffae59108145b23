/*
 * Runs on DownloadsActivity.THUMB_EXECUTOR for one row: it downloads and decodes the poster, keeps
 * the bitmap in DownloadsActivity.THUMB_CACHE, and hands it to the UI thread as MainTask kind 1,
 * which shows it only if the row still shows this poster and the activity is alive. A poster that
 * cannot be loaded leaves the row without a thumbnail.
 */
package app.site;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.media.MainTask;

import java.io.InputStream;
import java.net.URL;

import tv.pian.app.DownloadsActivity;

public final class ThumbnailLoader implements Runnable {
    public final DownloadItemViewHolder holder;
    public final String poster;
    public final DownloadsActivity activity;

    public ThumbnailLoader(DownloadItemViewHolder holder, String poster, DownloadsActivity activity) {
        this.holder = holder;
        this.poster = poster;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Bitmap bitmap;
        try (InputStream input = new URL(poster).openStream()) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Throwable e) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        DownloadsActivity.THUMB_CACHE.put(poster, bitmap);
        activity.runOnUiThread(new MainTask(holder, poster, activity, bitmap, 1));
    }
}
