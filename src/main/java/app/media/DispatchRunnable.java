/*
 * Carries one load event to a LoadEventListener as a Runnable, so the callback can be posted and
 * run later. The constructor captures the dispatcher, listener, load info, media data and an event
 * type. run() reads the window index and period id from the dispatcher and picks the callback by
 * event type.
 */
package app.media;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher;

public final class DispatchRunnable implements Runnable {
    public final int eventType;
    public final EventDispatcher dispatcher;
    public final LoadEventListener listener;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;

    public DispatchRunnable(EventDispatcher dispatcher, LoadEventListener listener, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int eventType) {
        this.eventType = eventType;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Event type 0 calls onLoadStarted and 1 calls onLoadCompleted. Any other value, not just
        // 2, calls onLoadCanceled. Error and period events are not routed through here.
        switch (this.eventType) {
            case 0:
                EventDispatcher startedDispatcher = this.dispatcher;
                this.listener.onLoadStarted(startedDispatcher.windowIndex, (MediaPeriodId) startedDispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
            case 1:
                EventDispatcher completedDispatcher = this.dispatcher;
                this.listener.onLoadCompleted(completedDispatcher.windowIndex, (MediaPeriodId) completedDispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
            default:
                EventDispatcher canceledDispatcher = this.dispatcher;
                this.listener.onLoadCanceled(canceledDispatcher.windowIndex, (MediaPeriodId) canceledDispatcher.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
        }
    }
}
