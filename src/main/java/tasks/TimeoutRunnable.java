/*
 * MainActivity's load timeout (kind 13): beginLoading posts it 20 s after a load starts, and when
 * it fires while the load is still running, the error overlay replaces the page.
 */
package tasks;

import tv.pian.app.MainActivity;

public final class TimeoutRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public TimeoutRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        if (mainActivity.loading) {
            mainActivity.showLoadError("站点加载超时");
        }
    }
}
