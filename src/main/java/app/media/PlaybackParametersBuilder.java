/*
 * Builder-style media source factory: each setter returns a PlaybackParametersBuilder so settings
 * can be chained, and createMediaSource turns a MediaItem into a MediaSource.
 */
package app.media;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public interface PlaybackParametersBuilder {
    PlaybackParametersBuilder setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider);

    PlaybackParametersBuilder setForceLowest(boolean forceLowest);

    PlaybackParametersBuilder clearOverrides();

    MediaSource createMediaSource(MediaItem mediaItem);

    PlaybackParametersBuilder setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy override);
}
