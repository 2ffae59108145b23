/*
 * Receives the end of a download preparation started by DownloadHelper.startDownload. When the
 * tracks are known it hands a request to PianDownloadService; the request's id is the video's
 * sha256Url, which getDownload and PlayerActivity look records up by, and its data is the video's
 * JSON, from which VideoFactory rebuilds the video. Either way the preparation is released and the
 * id leaves queuedIds, so that a failed video can be started again.
 */
package app.site;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import tv.pian.app.PianDownloadService;

public final class DownloadPrepareCallback implements androidx.media3.exoplayer.offline.DownloadHelper.Callback {
    public final ComponentActivity activity;
    public final Context appContext;
    public final VideoItem video;

    public DownloadPrepareCallback(ComponentActivity activity, Context appContext, VideoItem video) {
        this.activity = activity;
        this.appContext = appContext;
        this.video = video;
    }

    @Override
    public final void onPrepared(androidx.media3.exoplayer.offline.DownloadHelper helper, boolean tracksInfoAvailable) {
        String id = video.sha256Url();
        DownloadRequest request = helper.getDownloadRequest(id, video.toJson().getBytes(StandardCharsets.UTF_8));
        DownloadService.sendAddDownload(appContext, PianDownloadService.class, request, true);
        UiUtils.showToast(activity, "已加入离线缓存");
        helper.release();
        DownloadHelper.queuedIds.remove(id);
    }

    @Override
    public final void onPrepareError(androidx.media3.exoplayer.offline.DownloadHelper helper, IOException e) {
        UiUtils.showToast(activity, "无法读取视频，请稍后重试");
        helper.release();
        DownloadHelper.queuedIds.remove(video.sha256Url());
    }
}
