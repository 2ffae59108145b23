/*
 * Receives the string result of a WebView evaluation for a WebAwareRefreshLayout and sets
 * scrollAtTop from Intrinsics.areEqual applied to that string and "true".
 */
package app.site;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanResultCallback implements ValueCallback {
    public final int token;
    public final WebAwareRefreshLayout owner;

    public BooleanResultCallback(int token, WebAwareRefreshLayout owner) {
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        WebAwareRefreshLayout webAwareRefreshLayout = this.owner;
        // Ignore answers that arrive after a newer touch started
        if (this.token == webAwareRefreshLayout.touchCount) {
            // With a token of 4, a reply that arrives after touchCount has reached 5 leaves
            // scrollAtTop unchanged.
            webAwareRefreshLayout.scrollAtTop = Intrinsics.areEqual(value, "true");
        }
    }
}
