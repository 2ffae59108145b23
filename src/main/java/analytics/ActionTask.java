/*
 * A Runnable chosen by kind. Kind 14 hides PlayerActivity's hint; showHint posts it 900 ms after
 * the hint was shown.
 */
package analytics;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import tv.pian.app.PlayerActivity;

public final class ActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public ActionTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 14:
                TextView hint = ((PlayerActivity) this.target).hintView;
                if (hint == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hint");
                    throw null;
                }
                hint.setVisibility(8);
                return;
        }
    }
}
