/*
 * Callbacks for the load lifecycle of media periods (started, completed, canceled and error) and
 * for the creation and release of periods. Every callback takes the window index and period id
 * that place the event.
 */
package app.media;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import java.io.IOException;

public interface LoadEventListener {
    void onLoadCanceled(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaLoadData);

    /**
     * The error callback also carries the IOException and whether the load was canceled.
     */
    void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    void onLoadStarted(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaLoadData);

    void onMediaPeriodCreated(int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onMediaPeriodReleased(int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
