package app.media;

import app.events.EventTarget;

public final class DispatchRunnable implements Runnable {
    public final int eventType;
    public final EventTarget eventInfo;
    public final LoadEventListener listener;
    public final LoadInfo loadEventInfo;
    public final NavigationUtils mediaLoadData;

    public DispatchRunnable(EventTarget eventInfo, LoadEventListener listener, LoadInfo loadEventInfo, NavigationUtils mediaLoadData, int eventType) {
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
                EventTarget eventInfo = this.eventInfo;
                this.listener.onLoadStarted(eventInfo.windowIndex, (MediaPeriodId) eventInfo.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
            case 1:
                EventTarget eventInfo2 = this.eventInfo;
                this.listener.onLoadCompleted(eventInfo2.windowIndex, (MediaPeriodId) eventInfo2.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
            default:
                EventTarget eventInfo3 = this.eventInfo;
                this.listener.onLoadCanceled(eventInfo3.windowIndex, (MediaPeriodId) eventInfo3.mediaPeriodId, this.loadEventInfo, this.mediaLoadData);
                return;
        }
    }
}
