/*
 * Receives activity results for MainActivity, with behaviour chosen by mode. Mode 1 delivers a
 * file chooser result to the pending WebView callback. Every other mode treats the result as a
 * Boolean permission grant and, when it is true, calls NotificationPoll.pollNow with the activity.
 * Mode 0 is also the pull-to-refresh listener, which reloads the current page.
 */
package app.site;

import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import tv.pian.app.MainActivity;
import tv.pian.app.NotificationPoll;

public final class MainActivityResultHandler implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {
    public final int mode;
    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 1:
                ActivityResult result = (ActivityResult) obj;
                ValueCallback valueCallback = mainActivity.filePathCallback;
                if (valueCallback != null) {
                    // parseResult takes its two values from the resultCode and data fields of the ActivityResult;
                    // without a waiting callback the result is dropped.
                    valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
                }
                // The callback is cleared after every result, so a later chooser cannot reuse one
                // that was already answered.
                mainActivity.filePathCallback = null;
                return;
            default:
                boolean granted = (Boolean) obj;
                // A denied permission does nothing.
                if (granted) {
                    NotificationPoll.pollNow(mainActivity);
                }
                return;
        }
    }

    /**
     * Reloads the page the WebView shows, or the home URL before anything has loaded. A pull that
     * comes within 2 s of the last refresh only stops the spinner.
     */
    @Override
    public void onRefresh() {
        MainActivity mainActivity = this.activity;
        long now = SystemClock.elapsedRealtime();
        if (now - mainActivity.lastLoadMillis < 2000L) {
            mainActivity.refreshLayout.setRefreshing(false);
            return;
        }
        mainActivity.lastLoadMillis = now;
        String url = mainActivity.webView.getUrl();
        mainActivity.loadSite(url != null ? url : mainActivity.homeUrl);
    }
}
