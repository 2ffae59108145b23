/*
 * The activity's back handler: full-screen web content closes first, then the WebView goes back
 * in its history, and with no history left the activity finishes.
 */
package app.site;

import androidx.activity.OnBackPressedCallback;

import tv.pian.app.MainActivity;

public final class BackPressHandler extends OnBackPressedCallback {
  public final MainActivity activity;

  public BackPressHandler(MainActivity activity) {
    super(true);
    this.activity = activity;
  }

  @Override
  public void handleOnBackPressed() {
    MainActivity activity = this.activity;
    if (activity.customView != null) {
      activity.hideCustomView();
    } else if (activity.webView.canGoBack()) {
      activity.webView.goBack();
    } else {
      activity.finish();
    }
  }
}
