/*
 * Customizes WebChromeClient for MainActivity in three ways. Prompts that start with pian-native:
 * become a native bridge, full-screen custom views are shown in landscape, and file chooser
 * requests go through the activity's launcher. A prompt reaches the bridge only if it meets every
 * condition: its text is the prefix plus the current nativeBridgeToken, the activity is neither
 * loading nor loadFailed, the url is a known server, and Intrinsics.areEqual accepts the normalized https origins
 * of the prompt url and the WebView url. The prompt's default value carries a JSON array whose
 * first element names the method.
 */
package app.site;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;


import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;

import app.media.MainTask;

import tv.pian.app.MainActivity;

public final class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!StringsKt.startsWith(message, "pian-native:", false)) {
            // Prompts without the prefix keep the normal WebView prompt behaviour.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        MainActivity mainActivity = this.activity;
        String token = mainActivity.nativeBridgeToken;
        // Only prompts carrying the current token from the site's own origin reach the bridge
        if (token != null && message.equals("pian-native:".concat(token)) && !mainActivity.loading && !mainActivity.loadFailed) {
            SiteClient site = mainActivity.site;
            if (site == null) {
                Intrinsics.throwUninitializedPropertyAccessException("site");
                throw null;
            }
            if (site.isKnownServer(url) && Intrinsics.areEqual(VideoHelpers.normalizeHttpsOrigin(url), VideoHelpers.normalizeHttpsOrigin(view.getUrl()))) {
                JSONArray args = null;
                // A default value longer than 32768 characters, or one that fails to parse, leaves
                // args null; parse errors are caught, not thrown.
                if (defaultValue != null && defaultValue.length() <= 32768) {
                    Object parsed;
                    try {
                        parsed = new JSONArray(defaultValue);
                    } catch (Throwable e) {
                        parsed = ResultKt.createFailure(e);
                    }
                    // If parsing produced a Result.Failure instead of a JSONArray, args stays null.
                    args = (JSONArray) (parsed instanceof Result.Failure ? null : parsed);
                }
                String method = args != null ? args.optString(0) : null;
                // When the first element selects getAppInfo, as in ["getAppInfo"], the JSON answer
                // is returned synchronously as the prompt's value.
                if (Intrinsics.areEqual(method, "getAppInfo")) {
                    result.confirm(mainActivity.bridge.getAppInfo());
                } else {
                    // Every other call returns an empty string at once. If the arguments parsed,
                    // the call runs later as a MainTask posted to the web view with the token, the
                    // method name and args, even when the method name is empty.
                    result.confirm("");
                    if (args != null) {
                        View webView = mainActivity.webView;
                        if (webView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        webView.post(new MainTask(mainActivity, token, method, args, 3));
                    }
                }
                return true;
            }
        }
        // A rejected prompt is cancelled but still reported as handled, so the page gets no
        // dialog.
        result.cancel();
        return true;
    }

    @Override
    public void onHideCustomView() {
        this.activity.hideCustomView();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        MainActivity mainActivity = this.activity;
        // A second custom view arriving while one is shown is refused at once by telling its
        // callback it was hidden.
        if (mainActivity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The current orientation is saved on the activity before orientation 6, sensor landscape,
        // replaces it.
        mainActivity.originalOrientation = mainActivity.getRequestedOrientation();
        mainActivity.customView = view;
        mainActivity.customViewCallback = callback;
        View refreshLayout = mainActivity.refreshLayout;
        if (refreshLayout != null) {
            // The refresh layout is hidden, and the custom view fills the root layout with padding
            // kept on insets.
            refreshLayout.setVisibility(8);
            ViewGroup rootLayout = mainActivity.rootLayout;
            if (rootLayout != null) {
                rootLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
                UiUtils.keepPaddingOnInsets(view);
                Window window = mainActivity.getWindow();
                UiUtils.setFullScreen(window, true);
                mainActivity.setRequestedOrientation(6);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("refresh");
        throw null;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        ValueCallback pendingCallback = mainActivity.filePathCallback;
        // A chooser still waiting is answered with null first, so no WebView callback is left
        // pending when a new one replaces it.
        if (pendingCallback != null) {
            pendingCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = valueCallback;
        try {
            mainActivity.fileChooserLauncher.launch(fileChooserParams.createIntent());
        } catch (Throwable th) {
            ValueCallback failedCallback = mainActivity.filePathCallback;
            if (failedCallback != null) {
                failedCallback.onReceiveValue(null);
            }
            mainActivity.filePathCallback = null;
            UiUtils.showToast(mainActivity, "无法打开文件选择器");
        }
        return true;
    }
}
