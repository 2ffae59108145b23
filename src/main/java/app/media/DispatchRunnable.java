package app.media;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener.EventDispatcher;

public final class DispatchRunnable implements Runnable {
    public final int eventType;
    public final EventDispatcher eventInfo;
    public final LoadEventListener listener;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;

    public DispatchRunnable(EventDispatcher eventInfo, LoadEventListener listener, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int eventType) {
        this.eventType = eventType;
        this.eventInfo = eventInfo;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.eventType) {
            case 0:
                EventDispatcher eventInfo = this.eventInfo;
                this.listener.onLoadStarted(eventInfo.windowIndex, (MediaPeriodId) eventInfo.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
            case 1:
                EventDispatcher eventInfo2 = this.eventInfo;
                this.listener.onLoadCompleted(eventInfo2.windowIndex, (MediaPeriodId) eventInfo2.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
            default:
                EventDispatcher eventInfo3 = this.eventInfo;
                this.listener.onLoadCanceled(eventInfo3.windowIndex, (MediaPeriodId) eventInfo3.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
        }
    }
}
