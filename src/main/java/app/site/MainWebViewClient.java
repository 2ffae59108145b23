/*
 * Keeps MainActivity's WebView on its known servers and drives the activity's loading state.
 * Navigation to urls that SiteClient does not recognize goes to openExternalApp instead of loading
 * in the WebView. For known pages, onPageStarted records homeUrl and starts loading, and
 * onPageFinished ends loading and injects the native bridge. Main-frame network errors, and server
 * errors of 500 or above, show showLoadError while loading is in progress. Each handler needs
 * site set; a null one ends in a throw.
 */
package app.site;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import kotlin.jvm.internal.Intrinsics;

import tv.pian.app.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens url outside the WebView and, if a load is in progress, ends it. This clears loading,
     * removes the timeout runnable from the web view, stops the refresh spinner and hides the
     * overlay.
     */
    public final void openUrlInApp(String url) {
        MainActivity mainActivity = this.activity;
        mainActivity.openExternalApp(url);
        // The blocked navigation is not loaded in the WebView, so this is where the loading state
        // gets closed.
        if (mainActivity.loading) {
            mainActivity.loading = false;
            View webView = mainActivity.webView;
            if (webView != null) {
                webView.removeCallbacks(mainActivity.timeoutRunnable);
                SwipeRefreshLayout refreshLayout = mainActivity.refreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    View overlay = mainActivity.overlayLayout;
                    if (overlay != null) {
                        overlay.setVisibility(8);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("refresh");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MainActivity mainActivity = this.activity;
        // While the activity is loadFailed, finish events are ignored entirely.
        // Thus the finish that the stopLoading in showLoadError fires cannot hide the error overlay.
        if (!mainActivity.loadFailed) {
            SiteClient site = mainActivity.site;
            if (site != null) {
                boolean known = site.isKnownServer(url);
                // Loading ends only for a known url that is also the WebView's current url; finish
                // events for any other url are ignored.
                if (known && url.equals(view.getUrl())) {
                    mainActivity.loading = false;
                    view.removeCallbacks(mainActivity.timeoutRunnable);
                    SwipeRefreshLayout refreshLayout = mainActivity.refreshLayout;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        View overlay = mainActivity.overlayLayout;
                        if (overlay != null) {
                            overlay.setVisibility(8);
                            // The bridge is injected only after the loading state is cleared and
                            // the overlay hidden, and only for known urls.
                            mainActivity.injectNativeBridge(url);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("refresh");
                    throw null;
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("site");
            throw null;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        MainActivity mainActivity = this.activity;
        SiteClient site = mainActivity.site;
        if (site != null) {
            boolean known = site.isKnownServer(url);
            if (!known) {
                return;
            }
            // Every known page start records its url as homeUrl. beginLoading runs only when no
            // load is already in progress, so overlapping starts do not restart it.
            mainActivity.homeUrl = url;
            if (!mainActivity.loading) {
                mainActivity.beginLoading();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("site");
        throw null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
        MainActivity mainActivity = this.activity;
        // Errors for subresources, or errors outside a load, are ignored.
        if (mainActivity.loading && request.isForMainFrame()) {
            mainActivity.showLoadError("无法连接到站点");
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse webResourceResponse) {
        MainActivity mainActivity = this.activity;
        // A main-frame 503 while loading shows the message; a 404 never does.
        if (mainActivity.loading && request.isForMainFrame() && webResourceResponse.getStatusCode() >= 500) {
            mainActivity.showLoadError("站点暂时无法访问");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        MainActivity mainActivity = this.activity;
        SiteClient site = mainActivity.site;
        if (site != null) {
            // Known servers return false, so the WebView loads them itself.
            if (!site.isKnownServer(url)) {
                if (request.isForMainFrame()) {
                    // Unknown main-frame navigation is never loaded in the WebView.
                    openUrlInApp(url);
                    return true;
                }
                // In subframes, a url that VideoHelpers.isHttpUrl rejects is opened externally
                // only when the request came from a user gesture.
                if (request.hasGesture() && !VideoHelpers.isHttpUrl(url)) {
                    mainActivity.openExternalApp(url);
                }
                // An unknown subframe url that isHttpUrl accepts returns false and loads in its
                // frame. Any other url is always blocked, whether or not a gesture was made.
                return !VideoHelpers.isHttpUrl(url);
            }
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("site");
        throw null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This overload receives no frame or gesture information, so every unknown url is handled
        // like an unknown main-frame navigation.
        SiteClient site = this.activity.site;
        if (site != null) {
            boolean known = site.isKnownServer(url);
            if (!known) {
                openUrlInApp(url);
                return true;
            }
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("site");
        throw null;
    }
}
