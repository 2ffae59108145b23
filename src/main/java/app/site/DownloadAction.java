/*
 * A callback whose d() runs one of several actions chosen by kind. The constructor that takes a
 * download row holder and its activity reads the holder's entry when the action runs, not when it
 * is built. The generic constructor carries any owner and target, which the default branch reads
 * as a registry owner and a listener.
 */
package app.site;

import H.J_2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import tv.pian.app.DownloadsActivity;
import tv.pian.app.PianDownloadService;
import tv.pian.app.PlayerActivity;

public final class DownloadAction extends L1.i_2 implements K1.a_2 {
    public final int kind;
    public final Object target;
    public final Object owner;

    public DownloadAction(DownloadItemViewHolder holder, DownloadsActivity activity, int kind) {
        super(0);
        this.kind = kind;
        target = holder;
        owner = activity;
    }

    // Kind 0 plays, 1 confirms deletion, 2 pauses, resumes or retries; any other kind removes a listener.
    @Override
    public final Object d() {
        switch (this.kind) {
            case 0:
                {
                    int requestCode = PlayerActivity.REQUEST_CODE;
                    // An unbound holder has no item, and that ends in an exception instead of an
                    // action.
                    DownloadEntry entry = ((DownloadItemViewHolder) this.target).item;
                    if (entry == null) {
                        L1.h_2.g("entry");
                        throw null;
                    }
                    Context context = (DownloadsActivity) this.owner;
                    context.startActivity(NavigationUtils.createPlayerIntent(context, entry.video));
                    return z1.g_2.a;
                }
            case 1:
                {
                    DownloadEntry entry = ((DownloadItemViewHolder) this.target).item;
                    if (entry == null) {
                        L1.h_2.g("entry");
                        throw null;
                    }
                    DownloadsActivity activity;
                    // Nothing is deleted here; only the positive button's OptionDialogListener,
                    // given the activity and entry, acts once the user confirms.
                    new AlertDialog.Builder(activity = (DownloadsActivity) this.owner)
                            .setTitle("删除离线缓存？").setMessage(entry.video.title)
                            .setNegativeButton("取消", null).setPositiveButton("删除", new OptionDialogListener(activity, entry, 0))
                            .show();
                    return z1.g_2.a;
                }
            case 2:
                {
                    DownloadEntry entry = ((DownloadItemViewHolder) this.target).item;
                    if (entry == null) {
                        L1.h_2.g("entry");
                        throw null;
                    }
                    z1.g_2 unit = z1.g_2.a;
                    DownloadsActivity activity = (DownloadsActivity) this.owner;
                    int state = entry.state;
                    // A failed entry (state 4) is retried by starting its video's download again,
                    // not by changing its stop reason.
                    if (state == 4) {
                        ExecutorService executor = DownloadUtils.executor;
                        DownloadUtils.startDownload(activity, entry.video);
                    } else {
                        activity.getClass();
                        Object result;
                        try {
                            String contentId = entry.contentId;
                            // Stop reason 0 lets a paused (state 1) download continue; any other
                            // state gets reason 1, which stops it.
                            int reason = state != 1 ? 1 : 0;
                            HashMap settings = X.q_2.w;
                            Intent intent = new Intent(activity, PianDownloadService.class)
                                    .setAction("androidx.media3.exoplayer.downloadService.action.SET_STOP_REASON")
                                    .putExtra("foreground", true).putExtra("content_id", contentId).putExtra("stop_reason", reason);
                            // When J_2.a is at least 26 the service is started with
                            // startForegroundService, otherwise with startService.
                            if (J_2.a >= 26) {
                                activity.startForegroundService(intent);
                            } else {
                                activity.startService(intent);
                            }
                            result = unit;
                        } catch (Throwable e) {
                            result = f1.z_2.h(e);
                        }
                        // Any throwable from building or sending the intent is kept as the result,
                        // and a non-null value from z1.d_2.a then leads to a toast asking the user
                        // to retry.
                        if (z1.d_2.a(result) != null) {
                            UiUtils.showToast(activity, "无法启动缓存服务，请重试");
                        }
                    }
                    return unit;
                }
            default:
                {
                    m1.f_2 registry = ((l1.d_2) this.owner).a;
                    l1.b_2 listener = (l1.b_2) this.target;
                    registry.getClass();
                    L1.h_2.e(listener, "listener");
                    synchronized (registry.c) {
                        // registry.d() runs only when this call actually removed the listener and
                        // left the collection empty; both checks happen under registry.c, so no
                        // other thread can add a listener in between.
                        if (registry.d.remove(listener) && registry.d.isEmpty()) {
                            registry.d();
                        }
                    }
                    return z1.g_2.a;
                }
        }
    }

    /**
     * Argument order differs from the other constructor: owner, kind, then target.
     */
    public DownloadAction(Object owner, int kind, Object target) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }
}
