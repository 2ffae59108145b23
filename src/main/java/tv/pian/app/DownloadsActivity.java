/*
 * The "我的缓存" screen: the used and free space, then the list of downloads, or an empty text when
 * there are none. The screen is built in code. While it is shown one CacheSummaryUpdater refreshes
 * the list and the summary every second; onStop removes it. Poster thumbnails are loaded on
 * THUMB_EXECUTOR and kept in THUMB_CACHE for the whole process.
 */
package tv.pian.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.site.BitmapCache;
import app.site.CacheSummaryUpdater;
import app.site.DownloadsAdapter;
import app.site.UiUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadsActivity extends ComponentActivity {
    /** Thumbnails by poster URL, with a budget of 16 MB of bitmap bytes. */
    public static final BitmapCache THUMB_CACHE = new BitmapCache(16 * 1024 * 1024);
    public static final ExecutorService THUMB_EXECUTOR = Executors.newFixedThreadPool(2);

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** One instance, so that onStop removes the same runnable that onStart posted. */
    public final CacheSummaryUpdater summaryUpdater = new CacheSummaryUpdater(this);
    public DownloadsAdapter adapter;
    public TextView emptyView;
    public TextView summaryView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        root.setBackgroundColor(UiUtils.colorDark);
        root.setPadding(UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 16), 0);
        root.addView(UiUtils.createTextView(this, "我的缓存", 20.0f, UiUtils.colorLight));
        TextView summary = UiUtils.createTextView(this, "", 13.0f, UiUtils.colorMuted);
        summary.setPadding(0, UiUtils.dpToPx(this, 6), 0, UiUtils.dpToPx(this, 6));
        this.summaryView = summary;
        root.addView(summary);
        this.adapter = new DownloadsAdapter(this);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(this.adapter);
        TextView empty = UiUtils.createTextView(this, "还没有离线缓存", 15.0f, UiUtils.colorMuted);
        empty.setGravity(17);
        empty.setVisibility(8);
        this.emptyView = empty;
        // The list and the empty text share the rest of the screen; only one of them is visible
        // content at a time.
        FrameLayout content = new FrameLayout(this);
        content.addView(list, new FrameLayout.LayoutParams(-1, -1));
        content.addView(empty, new FrameLayout.LayoutParams(-1, -1));
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        UiUtils.keepPaddingOnInsets(root);
        setContentView(root);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.handler.post(this.summaryUpdater);
    }

    @Override
    public final void onStop() {
        this.handler.removeCallbacks(this.summaryUpdater);
        super.onStop();
    }
}
