/*
 * Hosts the site in one WebView inside a pull-to-refresh layout, with a full-screen overlay on top
 * that shows a logo and, after a failed load, an error message with three action buttons. Every
 * load goes through loadSite and beginLoading, which reset the load flags, clear the bridge token
 * and arm a 20-second timeout; showLoadError puts the same state back. The web client, chrome
 * client, result callbacks and back handler all receive this activity and work on its public
 * fields. A notification intent that carries the stored token can point the WebView at a
 * known-server URL; other URLs go to openExternalApp.
 */
package tv.pian.app;

import tasks.TimeoutRunnable;

import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.offline.Download;

import app.site.BackPressHandler;
import app.site.DialogActionListener;
import app.site.DownloadHelper;
import app.site.MainActivityResultHandler;
import app.site.MainChromeClient;
import app.site.MainWebViewClient;
import app.site.SiteClient;
import app.site.SiteSwitchAction;
import app.site.UiUtils;
import app.site.VideoHelpers;
import app.site.WebAppBridge;
import app.site.WebAwareRefreshLayout;

import startup.LoadTask;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import notifications.NotificationChannels;

import org.json.JSONObject;

public final class MainActivity
extends ComponentActivity {
    /**
     * Static, so every instance shares one worker thread, and tasks queued from onCreate run one
     * at a time in order.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public WebAwareRefreshLayout refreshLayout;
    public WebView webView;
    public FrameLayout rootLayout;
    public LinearLayout overlayLayout;
    /**
     * Pending file-chooser answer for the page; onDestroy completes it with null so the page is
     * not left waiting.
     */
    public ValueCallback filePathCallback;
    public View customView;
    /**
     * Callback handed over with customView; hideCustomView invokes it once and then drops it.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation restored by hideCustomView when full-screen content closes; -1 until it is set.
     */
    public int originalOrientation = -1;
    /**
     * Both launchers are registered in the constructor, because registerForActivityResult must be
     * called before the activity is created.
     */
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher fileChooserLauncher;
    public final WebAppBridge bridge;
    public SiteClient site;
    /**
     * Overwritten by loadSite, so it holds this default only until onCreate starts the first load.
     */
    public String homeUrl = "https://video.example";
    public boolean loading;
    public boolean loadFailed;
    public long lastLoadMillis = -2000L;
    /** The latest_code of the update already offered, so the same update is offered once. */
    public int offeredUpdateCode = -1;
    /**
     * Posted by beginLoading to fire 20 s after a load starts; showLoadError and onDestroy remove
     * it.
     */
    public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, 13);
    /** The update dialog or the notification prompt, whichever was shown last; onDestroy closes it. */
    public AlertDialog shownDialog;
    /**
     * Null means the bridge has not yet been injected into the current load; beginLoading and
     * showLoadError reset it so each load gets a fresh token.
     */
    public String nativeBridgeToken;

    /**
     * Exposes the PianNative bridge to pages of a known site once per page load.
     * Calls reach the app through window.prompt, tagged with a random per-page token.
     */
    public final void injectNativeBridge(String url) {
        // Pages from servers site does not know never get the bridge.
        if (!this.site.isKnownServer(url)) {
            return;
        }
        // Repeated calls during one load keep the first token, which is the one the page's script
        // already holds.
        if (this.nativeBridgeToken != null) {
            return;
        }
        String token = UUID.randomUUID().toString();
        this.nativeBridgeToken = token;
        // The script checks location.origin again when it runs, so a page that has already moved
        // to another origin gets nothing. Each call becomes prompt('pian-native:<token>', JSON of
        // [method, ...args]); for example playVideo('a', 1) sends ["playVideo","a",1]. The object
        // is frozen, getAppInfo returns '{}' when prompt gives back nothing, and the
        // piannative-ready event tells waiting page code that the bridge exists.
        this.webView.evaluateJavascript(StringsKt.trimIndent("\n            (() => {\n              if (location.origin !== '" + VideoHelpers.normalizeHttpsOrigin(url) + "') return;\n              window.PIAN_APP = true;\n              const prompt = window.prompt.bind(window);\n              const send = (method,args) => prompt('pian-native:" + token + "',JSON.stringify([method,...args]));\n              window.PianNative = Object.freeze({\n                playVideo: (...args) => send('playVideo',args),\n                cacheVideo: (...args) => send('cacheVideo',args),\n                openDownloads: () => send('openDownloads',[]),\n                getAppInfo: () => send('getAppInfo',[]) || '{}'\n              });\n              window.dispatchEvent(new Event('piannative-ready'));\n            })()\n        "), null);
    }

    public MainActivity() {
        ActivityResultContracts.StartActivityForResult activityContract = new ActivityResultContracts.StartActivityForResult();
        // MainActivityResultHandler is built here with 1 and with 2 below, and with 0 as the refresh
        // listener in onCreate; the number tells the instances apart.
        this.fileChooserLauncher = this.registerForActivityResult(activityContract, new MainActivityResultHandler(this, 1));
        ActivityResultContracts.RequestPermission permissionsContract = new ActivityResultContracts.RequestPermission();
        this.permissionLauncher = this.registerForActivityResult(permissionsContract, new MainActivityResultHandler(this, 2));
        this.bridge = new WebAppBridge(this);
    }

    /**
     * Explains the notification permission at most once, and only on Android 13 and later while it
     * is not yet granted.
     */
    public final void showNotificationPrompt() {
        // The dialog needs a live window; a finishing or destroyed activity skips it.
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        // Below API 33 there is no runtime POST_NOTIFICATIONS permission; a check result of 0 also
        // skips the dialog.
        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            return;
        }
        if (this.site.prefs.getBoolean("notification_explained", false)) {
            return;
        }
        // The flag is saved before the dialog is shown, so declining or dismissing it never brings
        // it back.
        this.site.prefs.edit().putBoolean("notification_explained", true).apply();
        // Only the positive button acts, through DialogActionListener; the negative button just
        // closes the dialog.
        this.shownDialog = new AlertDialog.Builder(this).setTitle("\u63a5\u6536\u65b0\u7247\u63a8\u9001").setMessage("\u5f00\u542f\u901a\u77e5\u540e\uff0cvideo.example \u4f1a\u5728\u6709\u65b0\u7247\u65f6\u63d0\u9192\u4f60\u3002\u4f60\u53ef\u4ee5\u968f\u65f6\u5728\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u5173\u95ed\u3002").setNegativeButton("\u6682\u4e0d\u5f00\u542f", null).setPositiveButton("\u5f00\u542f", new DialogActionListener(this, 0)).show();
    }

    public final void beginLoading() {
        this.loadFailed = false;
        this.loading = true;
        this.nativeBridgeToken = null;
        // Removing before posting keeps only one timeout pending, so a second call restarts the 20
        // s window instead of adding another.
        this.webView.removeCallbacks(this.timeoutRunnable);
        this.webView.postDelayed(this.timeoutRunnable, 20000L);
    }

    public final boolean openExternalApp(String url) {
        try {
            // When the StringsKt.startsWith check on "intent:" passes, the URL is parsed as an intent URI;
            // otherwise it becomes a plain VIEW intent. Parse errors end in the catch block.
            Intent intent = StringsKt.startsWith(url, "intent:", true) ? Intent.parseUri(url, 1) : new Intent("android.intent.action.VIEW", Uri.parse(url));
            Uri uri = intent.getData();
            // An intent URI with no data has nothing to open, so it is refused.
            if (uri == null) {
                return false;
            }
            // Schemes that are never handed over to another app.
            Collection blockedSchemes = SetsKt.setOf(new String[]{"file", "content", "javascript", "data", "about"});
            String scheme = uri.getScheme();
            String lowerScheme;
            // Lower-casing with Locale.ROOT makes "JavaScript" match the blocked set; a URI with
            // no scheme gives null, which the set does not contain.
            if (scheme != null) {
                lowerScheme = scheme.toLowerCase(Locale.ROOT);
            } else {
                lowerScheme = null;
            }
            if (blockedSchemes.contains(lowerScheme)) {
                return false;
            }
            // Only the data URI and target package are carried over, into a fresh VIEW intent with
            // the BROWSABLE category; any other extras, component or flags from the parsed intent
            // are dropped.
            this.startActivity(new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE").setPackage(intent.getPackage()));
            return true;
        }
        catch (Exception exception) {
            UiUtils.showToast(this, "\u627e\u4e0d\u5230\u53ef\u6253\u5f00\u6b64\u94fe\u63a5\u7684\u5e94\u7528");
            return false;
        }
    }

    public final void showLoadError(String message) {
        this.loadFailed = true;
        this.loading = false;
        // Cleared so that the retried page is given a fresh bridge token.
        this.nativeBridgeToken = null;
        // Stops any partly loaded page so it cannot finish behind the error overlay.
        this.webView.stopLoading();
        this.webView.removeCallbacks(this.timeoutRunnable);
        this.refreshLayout.setRefreshing(false);
        this.showOverlay(message);
    }

    /**
     * Undoes full-screen content and does nothing when none is shown.
     */
    public final void hideCustomView() {
        View view = this.customView;
        if (view == null) {
            return;
        }
        // Cleared first, so a call made while this one runs returns at once.
        this.customView = null;
        this.rootLayout.removeView(view);
        this.refreshLayout.setVisibility(0);
        Window window = this.getWindow();
        UiUtils.setFullScreen(window, false);
        // Gives back the orientation that was in force before full screen.
        this.setRequestedOrientation(this.originalOrientation);
        WebChromeClient.CustomViewCallback callback = this.customViewCallback;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        this.customViewCallback = null;
    }

    public final void loadSite(String url) {
        this.homeUrl = url;
        this.beginLoading();
        this.webView.loadUrl(url);
    }

    /**
     * Returns true only when it started a load in the WebView. The token must equal the stored one
     * (Objects.equals also treats two nulls as equal), and the url extra must pass isHttpUrl.
     */
    public final boolean handleNotificationIntent(Intent intent) {
        boolean handled = false;
        String token = intent.getStringExtra("notification_token");
        if (!Objects.equals(token, this.site.getNotificationToken())) {
            return false;
        }
        String extraUrl = intent.getStringExtra("url");
        String url = extraUrl != null && VideoHelpers.isHttpUrl(extraUrl) ? extraUrl : null;
        if (url == null) {
            return false;
        }
        if (this.site.isKnownServer(url)) {
            this.loadSite(url);
            handled = true;
        } else {
            // Unknown servers are opened outside and still count as unhandled, so onCreate also
            // runs its normal startup load.
            this.openExternalApp(url);
        }
        return handled;
    }

    /**
     * Rebuilt from scratch on each call. With a null message only the logo shows, as the startup
     * screen; with a message the text and the three SiteSwitchAction buttons (0, 1 and 2) are
     * added.
     */
    public final void showOverlay(String message) {
        this.overlayLayout.removeAllViews();
        this.overlayLayout.setVisibility(0);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.logo);
        imageView.setContentDescription("video.example");
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.overlayLayout.addView(imageView, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 192), UiUtils.dpToPx(this, 64)));
        if (message == null) {
            return;
        }
        TextView textView = UiUtils.createTextView(this, message, 20.0f, UiUtils.colorLight);
        textView.setGravity(17);
        textView.setPadding(0, UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 16));
        this.overlayLayout.addView(textView);
        this.overlayLayout.addView(UiUtils.createButton(this, "\u91cd\u8bd5", new SiteSwitchAction(this, 0)), new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 200), -2));
        this.overlayLayout.addView(UiUtils.createButton(this, "\u5207\u6362\u5907\u7528\u57df\u540d", new SiteSwitchAction(this, 1)), new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 200), -2));
        this.overlayLayout.addView(UiUtils.createButton(this, "\u6211\u7684\u7f13\u5b58", new SiteSwitchAction(this, 2)), new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 200), -2));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created first, because the load, notification and config steps below all read it.
        this.site = new SiteClient(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(UiUtils.colorDark);
        this.rootLayout = frameLayout;
        WebView webView = new WebView(this);
        webView.setBackgroundColor(UiUtils.colorDark);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Pages cannot reach local files or content providers through the WebView.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setMixedContentMode(2);
        int sdk = Build.VERSION.SDK_INT;
        // API 33 and later use setAlgorithmicDarkeningAllowed, API 29 to 32 setForceDark; older versions get
        // neither.
        if (sdk >= 33) {
            webView.getSettings().setAlgorithmicDarkeningAllowed(true);
        } else if (sdk >= 29) {
            webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
        }
        WebSettings settings = webView.getSettings();
        // The suffix is appended to the default user agent, so the site still sees the normal
        // WebView string.
        settings.setUserAgentString(settings.getUserAgentString() + " PianTVApp/1.0.0");
        this.webView = webView;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        WebAwareRefreshLayout refresh = new WebAwareRefreshLayout(this);
        refresh.addView(this.webView);
        refresh.setColorSchemeColors(-40585);
        refresh.setProgressBackgroundColorSchemeColor(UiUtils.colorSurface);
        refresh.setOnRefreshListener(new MainActivityResultHandler(this, 0));
        this.refreshLayout = refresh;
        LinearLayout overlay = new LinearLayout(this);
        overlay.setOrientation(1);
        overlay.setGravity(17);
        overlay.setPadding(UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 24));
        overlay.setBackgroundColor(UiUtils.colorDark);
        // A clickable overlay takes touches, so the WebView below cannot be used while it shows.
        overlay.setClickable(true);
        this.overlayLayout = overlay;
        this.rootLayout.addView(this.refreshLayout, new FrameLayout.LayoutParams(-1, -1));
        // Added after the refresh layout, so it is drawn on top of it.
        this.rootLayout.addView(this.overlayLayout, new FrameLayout.LayoutParams(-1, -1));
        this.setContentView(this.rootLayout);
        this.showOverlay(null);
        this.webView.setWebViewClient(new MainWebViewClient(this));
        this.webView.setWebChromeClient(new MainChromeClient(this));
        this.getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this));
        // A restored back/forward list means the page is already there; the overlay can go.
        WebBackForwardList restored = bundle != null ? this.webView.restoreState(bundle) : null;
        boolean hasRestoredState = restored != null;
        Intent intent = this.getIntent();
        // A valid notification intent wins over restored state. Otherwise restored history only
        // hides the overlay, and a fresh start loads the primary URL.
        if (!this.handleNotificationIntent(intent)) {
            if (hasRestoredState) {
                this.overlayLayout.setVisibility(8);
            } else {
                this.loadSite(this.site.getPrimaryUrl());
            }
        }
        NotificationChannels.createNewFilmsChannel(this);
        NotificationChannels.createDownloadsChannel(this);
        long pollMinutes = 60L;
        JSONObject config = this.site.loadConfig();
        if (config != null) {
            // Stays 60 minutes when there is no config or it has no notify_poll_minutes key.
            pollMinutes = config.optLong("notify_poll_minutes", 60L);
        }
        NotificationChannels.schedulePoll(this, pollMinutes);
        String primaryUrl = this.site.getPrimaryUrl();
        backgroundExecutor.execute(new LoadTask(this, 15, primaryUrl));
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.webView.onResume();
        // Each item is read as a Download and its state is tested against the state codes below.
        List downloads = DownloadHelper.getDownloads(this);
        // The download service is started only while a download is in one of these states.
        boolean hasActiveDownload = false;
        for (Object item : downloads) {
            if (SetsKt.setOf(new Integer[]{Download.STATE_QUEUED, Download.STATE_DOWNLOADING, Download.STATE_REMOVING, Download.STATE_RESTARTING}).contains(((Download) item).state)) {
                hasActiveDownload = true;
                break;
            }
        }
        if (!hasActiveDownload) {
            return;
        }
        try {
            // Any Throwable from starting the service goes to ResultKt.createFailure rather than ending onResume.
            this.startService(new Intent(this, PianDownloadService.class).setAction("androidx.media3.exoplayer.downloadService.action.INIT"));
        }
        catch (Throwable throwable) {
            ResultKt.createFailure(throwable);
        }
    }

    @Override
    public final void onDestroy() {
        ValueCallback valueCallback = this.filePathCallback;
        if (valueCallback != null) {
            // Null tells the WebView the chooser was cancelled, so the page's file input is not
            // left pending.
            valueCallback.onReceiveValue(null);
        }
        this.hideCustomView();
        AlertDialog alertDialog = this.shownDialog;
        if (alertDialog != null) {
            // The dismiss listener is removed before dismiss, so it does not run while the
            // activity is torn down.
            alertDialog.setOnDismissListener(null);
        }
        alertDialog = this.shownDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        this.webView.removeCallbacks(this.timeoutRunnable);
        // The WebView is taken out of the view tree before destroy.
        this.refreshLayout.removeView(this.webView);
        this.webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent. The result is not used: a URL the app
        // does not handle opens externally and the current page stays.
        this.setIntent(intent);
        this.handleNotificationIntent(intent);
    }

    @Override
    public final void onPause() {
        // Cookies are written to persistent storage before the WebView pauses, so a killed process
        // keeps the session.
        CookieManager.getInstance().flush();
        this.webView.onPause();
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Saves the back/forward list that onCreate gives back to restoreState.
        this.webView.saveState(bundle);
        super.onSaveInstanceState(bundle);
    }
}
