/*
 * Receives activity results for MainActivity, with behaviour chosen by mode. Mode 1 delivers a
 * file chooser result to the pending WebView callback. Every other mode treats the result as a
 * Boolean permission grant and, when it is true, calls o1.f_2.u with the activity.
 */
package app.site;

import poll.PollState;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.concurrent.ExecutorService;

import tv.pian.app.MainActivity;
import tv.pian.app.NotificationPoll;

public final class MainActivityResultHandler implements c1.j_2 {
    public final int mode;
    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void a(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 1:
                e.a_2 it = (e.a_2) obj;
                ExecutorService executorService = MainActivity.backgroundExecutor;
                ValueCallback valueCallback = mainActivity.filePathCallback;
                if (valueCallback != null) {
                    // parseResult takes its two values from the n and o fields of the e.a_2;
                    // without a waiting callback the result is dropped.
                    valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.n, it.o));
                }
                // The callback is cleared after every result, so a later chooser cannot reuse one
                // that was already answered.
                mainActivity.filePathCallback = null;
                return;
            default:
                boolean granted = (Boolean) obj;
                ExecutorService executorService2 = MainActivity.backgroundExecutor;
                // A denied permission does nothing.
                if (granted) {
                    PollState pollState = NotificationPoll.pollState;
                    o1.f_2.u(mainActivity);
                }
                return;
        }
    }
}
