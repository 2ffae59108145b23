/*
 * Passes every touch to its parent; on a finger-down near the top of an unscrolled web view it
 * also runs a page script at the touch point and hands the boolean result to a callback.
 */
package app.site;

import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.text.StringsKt;

import tv.pian.app.MainActivity;

public final class WebAwareRefreshLayout extends SwipeRefreshLayout {
  public final MainActivity activity;
  public boolean scrollAtTop;
  public int touchCount;

  public WebAwareRefreshLayout(MainActivity activity) {
    super(activity);
    this.activity = activity;
    setOnChildScrollUpCallback(new TopOnlyScrollCallback(this, activity));
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return super.dispatchTouchEvent(event);

    MainActivity activity = this.activity;
    // This counter goes up on every down event, and the value for this touch goes to the result
    // callback along with the layout.
    int touch = ++touchCount;
    scrollAtTop = event.getY() <= UiUtils.dpToPx(activity, 96)
        && activity.webView.getScrollY() == 0;
    boolean handled = super.dispatchTouchEvent(event);
    boolean atTop = scrollAtTop;
    // Holds true only while the parent dispatch runs, so code reached during that dispatch can
    // read it.
    scrollAtTop = false;
    if (!atTop) return handled;

    // The page itself decides whether anything under the finger is scrolled away from the top.
    float density = getResources().getDisplayMetrics().density;
    // The script needs page coordinates in CSS pixels: at density 2.75 a touch at x=550 px becomes
    // 200.
    float viewportX = event.getX() / density;
    float viewportY = event.getY() / density;
    activity.webView.evaluateJavascript(
        StringsKt.trimIndent("""
            (() => {
              if (window.scrollY || (document.scrollingElement && document.scrollingElement.scrollTop)) return false;
              for (let e = document.elementFromPoint(""" + viewportX + "," + viewportY + """
            ); e; e = e.parentElement) {
                if (e.scrollTop > 0) return false;
              }
              return true;
            })()
        """),
        new BooleanResultCallback(touch, this)
    );
    return handled;
  }
}
