/*
 * Runs one of three activity actions picked by actionId: reload the home URL, move to the next
 * backup server origin while keeping the current path, query and fragment, or open downloads.
 */
package app.site;

import android.net.Uri;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tv.pian.app.MainActivity;

public final class SiteSwitchAction extends Lambda implements Function0 {
  public final int actionId;
  public final MainActivity activity;

  public SiteSwitchAction(MainActivity activity, int actionId) {
    super(0);
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    Unit unit = Unit.INSTANCE;
    MainActivity activity = this.activity;
    switch (actionId) {
      case 0:
        activity.showOverlay(null);
        activity.loadSite(activity.homeUrl);
        return unit;
      case 1:
        List<String> backupUrls = activity.site.getServerUrls();
        // A single server leaves nothing to rotate to, so only a toast is shown.
        if (backupUrls.size() == 1) {
          UiUtils.showToast(activity, "目前没有其他备用域名");
          return unit;
        }
        String currentOrigin = VideoHelpers.normalizeHttpsOrigin(activity.homeUrl);
        // With [a, b, c] and current b, (1+1)%3=2 picks c; an origin missing from the list,
        // including null for a non-https home URL, gives indexOf -1 and picks a.
        String nextOrigin = backupUrls.get((backupUrls.indexOf(currentOrigin) + 1) % backupUrls.size());
        Uri current = Uri.parse(activity.homeUrl);
        Uri target = Uri.parse(nextOrigin).buildUpon()
            .encodedPath(current.getEncodedPath())
            .encodedQuery(current.getEncodedQuery())
            .encodedFragment(current.getEncodedFragment())
            .build();
        activity.showOverlay(null);
        activity.loadSite(target.toString());
        return unit;
      default:
        activity.bridge.openDownloads();
        return unit;
    }
  }
}
