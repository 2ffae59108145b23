/*
 * A callback whose invoke() runs one of several actions chosen by kind. The constructor that takes a
 * download row holder and its activity reads the holder's entry when the action runs, not when it
 * is built. The generic constructor carries any owner and target, which the default branch reads
 * as a constraint tracker and a listener.
 */
package app.site;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.offline.Download;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;


import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tv.pian.app.DownloadsActivity;
import tv.pian.app.PianDownloadService;

public final class DownloadAction extends Lambda implements Function0 {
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
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    // An unbound holder has no item, and that ends in an exception instead of an
                    // action.
                    DownloadEntry entry = ((DownloadItemViewHolder) this.target).item;
                    if (entry == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("entry");
                        throw null;
                    }
                    Context context = (DownloadsActivity) this.owner;
                    context.startActivity(VideoHelpers.createPlayerIntent(context, entry.video));
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    DownloadEntry entry = ((DownloadItemViewHolder) this.target).item;
                    if (entry == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("entry");
                        throw null;
                    }
                    DownloadsActivity activity;
                    // Nothing is deleted here; only the positive button's OptionDialogListener,
                    // given the activity and entry, acts once the user confirms.
                    new AlertDialog.Builder(activity = (DownloadsActivity) this.owner)
                            .setTitle("删除离线缓存？").setMessage(entry.video.title)
                            .setNegativeButton("取消", null).setPositiveButton("删除", new OptionDialogListener(activity, entry, 0))
                            .show();
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    DownloadEntry entry = ((DownloadItemViewHolder) this.target).item;
                    if (entry == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("entry");
                        throw null;
                    }
                    Unit unit = Unit.INSTANCE;
                    DownloadsActivity activity = (DownloadsActivity) this.owner;
                    int state = entry.state;
                    // A failed entry (state 4) is retried by starting its video's download again,
                    // not by changing its stop reason.
                    if (state == Download.STATE_FAILED) {
                        DownloadHelper.startDownload(activity, entry.video);
                    } else {
                        Object result;
                        try {
                            String contentId = entry.contentId;
                            // Stop reason 0 lets a paused (state 1) download continue; any other
                            // state gets reason 1, which stops it.
                            int reason = state != Download.STATE_STOPPED ? 1 : 0;
                            Intent intent = new Intent(activity, PianDownloadService.class)
                                    .setAction("androidx.media3.exoplayer.downloadService.action.SET_STOP_REASON")
                                    .putExtra("foreground", true).putExtra("content_id", contentId).putExtra("stop_reason", reason);
                            // When Util.SDK_INT is at least 26 the service is started with
                            // startForegroundService, otherwise with startService.
                            if (Util.SDK_INT >= 26) {
                                activity.startForegroundService(intent);
                            } else {
                                activity.startService(intent);
                            }
                            result = unit;
                        } catch (Throwable e) {
                            result = ResultKt.createFailure(e);
                        }
                        // Any throwable from building or sending the intent is kept as the result,
                        // and a non-null value from Result.exceptionOrNull then leads to a toast asking the user
                        // to retry.
                        Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                        if (failure != null) {
                            UiUtils.showToast(activity, "无法启动缓存服务，请重试");
                        }
                    }
                    return unit;
                }
            default:
                {
                    ConstraintTracker tracker = (ConstraintTracker) this.owner;
                    ConstraintListener listener = (ConstraintListener) this.target;
                    Intrinsics.checkNotNullParameter(listener, "listener");
                    // The tracker stops tracking once its last listener is gone.
                    tracker.removeListener(listener);
                    return Unit.INSTANCE;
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
