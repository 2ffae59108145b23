/*
 * Single callback delivering a MediaSource together with its refreshed Timeline.
 */
package app.media;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

public interface PlayerEventListener {
    void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
}
