/*
 * Two small callbacks chosen by kind. Kind 21 holds the player's title bar and gives it the
 * visibility the PlayerView controller reports, so the bar shows and hides with the controls.
 * Kind 20 holds a download id and builds cache keys from it; the downloader and the offline
 * player both use it, so they write and read the same keys for every resource of one video.
 */
package actions;

import android.view.View;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.ui.PlayerView;

public final class ActionAdapter implements PlayerView.ControllerVisibilityListener, CacheKeyFactory {
    public final int kind;
    public final Object target;

    public ActionAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        ((View) this.target).setVisibility(visibility);
    }

    @Override
    public final String buildCacheKey(DataSpec dataSpec) {
        // The id keeps one video's entries apart from another's; the resource's own key, or its
        // URI, keeps the playlist and each segment apart within the video.
        return this.target + "|" + (dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString());
    }
}
