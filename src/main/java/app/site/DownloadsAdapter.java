/*
 * Binds the list of download entries held by the list adapter to row holders for DownloadsActivity. Each
 * row shows the title, a state label with an optional percent and the file size, and a progress
 * bar. Its play, pause and delete buttons are enabled by state. The poster thumbnail comes from
 * DownloadsActivity.THUMB_CACHE or is loaded on THUMB_EXECUTOR.
 */
package app.site;

import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.exoplayer.offline.Download;
import androidx.recyclerview.widget.ListAdapter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import tv.pian.app.DownloadsActivity;

public final class DownloadsAdapter extends ListAdapter<DownloadEntry, DownloadItemViewHolder> {
    public final DownloadsActivity activity;

    public DownloadsAdapter(DownloadsActivity activity) {
        super(new DownloadEntryDiffCallback());
        this.activity = activity;
    }

    @Override
    public final void onBindViewHolder(DownloadItemViewHolder viewHolder, int position) {
        boolean fallback = false;
        DownloadItemViewHolder itemHolder = (DownloadItemViewHolder) viewHolder;
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        DownloadEntry entry = (DownloadEntry) item;
        itemHolder.item = entry;
        TextView titleView = itemHolder.titleView;
        VideoItem video = entry.video;
        titleView.setText(video.title);
        int state = entry.state;
        // State codes map to labels: 1 paused, 2 downloading, 3 completed, 4 failed, 5 deleting, 7
        // restarting, and any other value waiting.
        String stateText = state != Download.STATE_STOPPED ? state != Download.STATE_DOWNLOADING ? state != Download.STATE_COMPLETED
                ? state != Download.STATE_FAILED ? state != Download.STATE_REMOVING ? state != Download.STATE_RESTARTING
                ? "等待下载" : "正在重新开始" : "正在删除" : "下载失败" : "已完成" : "下载中" : "已暂停";
        int percent = entry.percent;
        // A negative percent is treated as unknown and left out; 42 shows as "  ·  42%".
        String percentText = percent >= 0 ? "  ·  " + percent + "%" : "";
        TextView sizeView = itemHolder.sizeView;
        DownloadsActivity activity = itemHolder.activity;
        Intrinsics.checkNotNullParameter(activity, "<this>");
        sizeView.setText(stateText + percentText + "  ·  " + Formatter.formatFileSize(activity, entry.size));
        ProgressBar progressBar = itemHolder.progressBar;
        // Visibility 8 is View.GONE, so the bar disappears once a download is complete (state 3).
        progressBar.setVisibility(state == Download.STATE_COMPLETED ? 8 : 0);
        progressBar.setProgress(RangesKt.coerceAtMost(percent, 100));
        itemHolder.playButton.setEnabled(state == Download.STATE_COMPLETED);
        Button button = itemHolder.pauseButton;
        // Pause is hidden for completed and deleting entries; its label reads continue for paused,
        // retry for failed and pause otherwise.
        button.setVisibility(!CollectionsKt.listOf(new Integer[]{Integer.valueOf(Download.STATE_COMPLETED), Integer.valueOf(Download.STATE_REMOVING)})
                .contains(Integer.valueOf(state)) ? 0 : 8);
        button.setText(state != Download.STATE_STOPPED ? state != Download.STATE_FAILED ? "暂停" : "重试" : "继续");
        // Deletion is blocked only while a delete is in progress.
        itemHolder.deleteButton.setEnabled(state != Download.STATE_REMOVING ? true : fallback);
        String cachedImageUrl = itemHolder.imageUrl;
        String poster = video.poster;
        // Reload the thumbnail only when the poster shown in this row changes.
        if (!Intrinsics.areEqual(cachedImageUrl, poster)) {
            // The holder's imageUrl field stores the poster value, not the entry id, and the
            // image is cleared first so a recycled row never shows the previous thumbnail.
            itemHolder.imageUrl = poster;
            ImageView thumbnail = itemHolder.thumbnail;
            thumbnail.setImageDrawable(null);
            if (!StringsKt.isBlank(poster)) {
                Bitmap bitmap = (Bitmap) DownloadsActivity.THUMB_CACHE.get(poster);
                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap);
                } else {
                    DownloadsActivity.THUMB_EXECUTOR.execute(new ThumbnailLoader(itemHolder, poster, activity));
                }
            }
        }
    }

    @Override
    public final DownloadItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return new DownloadItemViewHolder(activity);
    }
}
