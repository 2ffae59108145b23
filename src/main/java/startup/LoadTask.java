/*
 * MainActivity's start-up config fetch (kind 15). onCreate runs it on backgroundExecutor with the
 * primary URL of that moment; it asks the servers for the config and hands the answer, or null
 * when none answered, to MainTask kind 2 on the UI thread, which applies it.
 */
package startup;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import app.media.MainTask;
import tv.pian.app.MainActivity;

public final class LoadTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String primaryUrl;

    public LoadTask(MainActivity activity, int kind, String primaryUrl) {
        this.activity = activity;
        this.kind = kind;
        this.primaryUrl = primaryUrl;
    }

    @Override
    public final void run() {
        JSONObject config = this.activity.site.requestJson("config");
        // The initial home is the primary URL without trailing slashes, the form MainTask compares
        // the current home URL in.
        String initialHome = StringsKt.trimEnd(this.primaryUrl, '/');
        this.activity.runOnUiThread(new MainTask(this.activity, config, this.primaryUrl, initialHome, 2));
    }
}
