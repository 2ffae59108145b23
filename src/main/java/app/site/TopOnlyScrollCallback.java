/*
 * Tells a WebAwareRefreshLayout that its WebView can still scroll up, which keeps the refresh from
 * starting, unless the touch began at the top of the page and the WebView is not scrolled.
 */
package app.site;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tv.pian.app.MainActivity;

public final class TopOnlyScrollCallback implements SwipeRefreshLayout.OnChildScrollUpCallback {
  public final WebAwareRefreshLayout layout;
  public final MainActivity activity;

  public TopOnlyScrollCallback(WebAwareRefreshLayout layout, MainActivity activity) {
    this.layout = layout;
    this.activity = activity;
  }

  @Override
  public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
    return !layout.scrollAtTop || activity.webView.getScrollY() > 0;
  }
}
