package app.media;

import app.common.PlayerEvent;

public interface PlayerEventListener {
    void onPlayerEvent(PlaybackSource source, PlayerEvent event);
}
