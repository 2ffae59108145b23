/*
 * Pads a view by the system insets on top of the padding it had at first, and returns the insets
 * it received unchanged.
 */
package app.site;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    /**
     * Base padding captured once; adding insets to these, not to the current padding, keeps
     * repeated inset passes from stacking up.
     */
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetsPaddingListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    // Adds the current insets on every side to the padding the view had when the listener was set.
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(view, "view");
        Insets systemInsets = insets.getInsets(151);
        Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
        int left = systemInsets.left;
        int newLeft = this.paddingLeft + left;
        int top = systemInsets.top;
        int newTop = this.paddingTop + top;
        int right = systemInsets.right;
        int newRight = this.paddingRight + right;
        int bottom = systemInsets.bottom;
        view.setPadding(newLeft, newTop, newRight, this.paddingBottom + bottom);
        return insets;
    }
}
