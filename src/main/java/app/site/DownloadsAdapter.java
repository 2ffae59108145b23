/*
 * Binds the list of download entries held by listDiffer to row holders for DownloadsActivity. Each
 * row shows the title, a state label with an optional percent and the file size, and a progress
 * bar. Its play, pause and delete buttons are enabled by state. The poster thumbnail comes from
 * DownloadsActivity.THUMB_CACHE or is loaded on THUMB_EXECUTOR.
 */
package app.site;

import N.U_2;

import S0.I_2;
import S0.O_2;
import S0.k0;

import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.pian.app.DownloadsActivity;

public final class DownloadsAdapter extends O_2 {
    public final DownloadsActivity activity;
    public final S0.g_2 listDiffer;

    public DownloadsAdapter(DownloadsActivity activity) {
        super();
        this.activity = activity;
        B0.i_2 callback = new B0.i_2(29);
        I_2 listener = new I_2(this);
        Object mainHandler = S0.g_2.h;
        E.g_2 updater = new E.g_2(this);
        // The two-thread pool in S0.c_2.b is created once under the S0.c_2.a lock and then reused
        // by every adapter.
        synchronized (S0.c_2.a) {
            if (S0.c_2.b == null) {
                S0.c_2.b = Executors.newFixedThreadPool(2);
            }
        }
        ExecutorService executor = S0.c_2.b;
        o1.c_2 config = new o1.c_2(executor, 6, callback);
        listDiffer = new S0.g_2(updater, config);
        listDiffer.d.add(listener);
    }

    @Override
    public final int a() {
        return listDiffer.f.size();
    }

    @Override
    public final void b(k0 viewHolder, int position) {
        boolean fallback = false;
        DownloadItemViewHolder itemHolder = (DownloadItemViewHolder) viewHolder;
        Object o = listDiffer.f.get(position);
        L1.h_2.d(o, "getItem(...)");
        DownloadEntry entry = (DownloadEntry) o;
        itemHolder.item = entry;
        TextView titleView = itemHolder.titleView;
        VideoItem video = entry.video;
        titleView.setText(video.title);
        int state = entry.state;
        // State codes map to labels: 1 paused, 2 downloading, 3 completed, 4 failed, 5 deleting, 7
        // restarting, and any other value waiting.
        String stateText = state != 1 ? state != 2 ? state != 3 ? state != 4 ? state != 5 ? state != 7 ? "等待下载" : "正在重新开始" : "正在删除" : "下载失败" : "已完成" : "下载中" : "已暂停";
        int percent = entry.percent;
        // A negative percent is treated as unknown and left out; 42 shows as "  ·  42%".
        String percentText = percent >= 0 ? "  ·  " + percent + "%" : "";
        TextView sizeView = itemHolder.sizeView;
        int colorDark = UiUtils.colorDark;
        DownloadsActivity activity = itemHolder.activity;
        L1.h_2.e(activity, "<this>");
        sizeView.setText(stateText + percentText + "  ·  " + Formatter.formatFileSize(activity, entry.size));
        ProgressBar progressBar = itemHolder.progressBar;
        // Visibility 8 is View.GONE, so the bar disappears once a download is complete (state 3).
        progressBar.setVisibility(state == 3 ? 8 : 0);
        progressBar.setProgress(o1.f_2.e(percent, 100));
        itemHolder.playButton.setEnabled(state == 3);
        Button button = itemHolder.pauseButton;
        // Pause is hidden for completed and deleting entries; its label reads continue for paused,
        // retry for failed and pause otherwise.
        button.setVisibility(!A1.g_2.L(new Integer[]{Integer.valueOf(3), Integer.valueOf(5)})
                .contains(Integer.valueOf(state)) ? 0 : 8);
        button.setText(state != 1 ? state != 4 ? "暂停" : "重试" : "继续");
        // Deletion is blocked only while a delete is in progress.
        itemHolder.deleteButton.setEnabled(state != 5 ? true : fallback);
        String cachedContentId = itemHolder.contentId;
        String poster = video.poster;
        // Reload the thumbnail only when the poster shown in this row changes.
        if (!L1.h_2.a(cachedContentId, poster)) {
            // The holder's contentId field stores the poster value, not the entry id, and the
            // image is cleared first so a recycled row never shows the previous thumbnail.
            itemHolder.contentId = poster;
            ImageView thumbnail = itemHolder.thumbnail;
            thumbnail.setImageDrawable(null);
            if (!S1.k_2.Q(poster)) {
                Bitmap bitmap = (Bitmap) DownloadsActivity.THUMB_CACHE.get(poster);
                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap);
                } else {
                    DownloadsActivity.THUMB_EXECUTOR.execute(new U_2(itemHolder, poster, activity, 6));
                }
            }
        }
    }

    @Override
    public final k0 c(ViewGroup parent) {
        L1.h_2.e(parent, "parent");
        return new DownloadItemViewHolder(activity);
    }
}
