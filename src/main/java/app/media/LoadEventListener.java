package app.media;

import java.io.IOException;

public interface LoadEventListener {
    void onLoadCanceled(int windowIndex, MediaPeriodId mediaPeriodId, LoadInfo loadInfo, NavigationUtils mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaPeriodId mediaPeriodId, LoadInfo loadInfo, NavigationUtils mediaLoadData);

    void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId, LoadInfo loadInfo, NavigationUtils mediaLoadData, IOException error, boolean wasCanceled);

    void onLoadStarted(int windowIndex, MediaPeriodId mediaPeriodId, LoadInfo loadInfo, NavigationUtils mediaLoadData);

    void onMediaPeriodCreated(int windowIndex, MediaPeriodId mediaPeriodId, NavigationUtils mediaLoadData);

    void onMediaPeriodReleased(int windowIndex, MediaPeriodId mediaPeriodId, NavigationUtils mediaLoadData);
}
