/*
 * Pads a view by the system insets on top of the padding it had at first, and returns the insets
 * it received unchanged.
 */
package app.site;

import android.view.View;

import u.O_2;

public final class InsetsPaddingListener implements u.h_2 {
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
    public final O_2 a(View view, O_2 insets) {
        L1.h_2.e(view, "view");
        p.b_2 systemInsets = insets.a.f(151);
        L1.h_2.d(systemInsets, "getInsets(...)");
        int left = systemInsets.a;
        int newLeft = this.paddingLeft + left;
        int top = systemInsets.b;
        int newTop = this.paddingTop + top;
        int right = systemInsets.c;
        int newRight = this.paddingRight + right;
        int bottom = systemInsets.d;
        view.setPadding(newLeft, newTop, newRight, this.paddingBottom + bottom);
        return insets;
    }
}
