package app.media;

import app.common.PlaybackItem;
import app.overrides.TrackOverrides;
import app.selection.SelectionOverrideSpec;

public interface PlaybackParametersBuilder {
    PlaybackParametersBuilder setOverrides(TrackOverrides overrides);

    PlaybackParametersBuilder setForceLowest(boolean forceLowest);

    PlaybackParametersBuilder clearOverrides();

    PlaybackSource build(PlaybackItem parameters);

    PlaybackParametersBuilder setSelectionOverride(SelectionOverrideSpec override);
}
