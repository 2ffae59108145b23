/*
 * Tests MainActivity's WebView shell under Robolectric: start() writes a primary and a backup
 * origin into preferences and builds the activity, and each test then plays the WebView's part by
 * calling the installed WebViewClient and WebChromeClient callbacks directly. The tests cover the
 * start-up overlay, the error overlay and its buttons, which URLs stay in the WebView and which go
 * to other apps, the prompt-based native bridge and its checks, pull-to-refresh, full-screen
 * video, the file chooser and back handling. One SiteServer serves the whole class, and its origin
 * is the home URL.
 */
package tv.pian.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;
import app.site.WebAwareRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test; started before the class and stopped after it.
     */
    static SiteServer server;
    static String home;

    @BeforeClass public static void startServer() throws Exception {
        server = new SiteServer();
        home = server.origin();
    }

    @AfterClass public static void stopServer() { server.stop(); }

    /**
     * Every test begins here; the backups value is a JSON array holding one origin, which the
     * switch button moves to and the bridge still refuses.
     */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app.getSharedPreferences("site", 0).edit().putString("primary", home)
                .putString("backups", "[\"https://backup.test\"]").putBoolean("notification_explained", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Robolectric's shadow records the clients the activity installed, so tests can call them as
     * the WebView would.
     */
    static WebViewClient client(MainActivity a) { return shadowOf(a.webView).getWebViewClient(); }

    static WebChromeClient chrome(MainActivity a) { return shadowOf(a.webView).getWebChromeClient(); }

    /** Plays the WebView's part for a page that loads fine. */
    static void pageLoads(MainActivity a, String url) {
        client(a).onPageStarted(a.webView, url, null);
        client(a).onPageFinished(a.webView, url);
    }

    /**
     * Only the URL and the main-frame flag vary; the request always reports a user gesture, which
     * the rule for non-http subframe links checks.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Overlay children are used by position: index 1 holds the message and buttons start at index
     * 2, so these helpers only apply to the error overlay, not the single-child start-up one.
     */
    static String overlayText(MainActivity a) { return ((TextView) a.overlayLayout.getChildAt(1)).getText().toString(); }

    static void click(MainActivity a, int button) { a.overlayLayout.getChildAt(2 + button).performClick(); }

    /**
     * The no-op receiver lets the test read the confirm state and string afterwards; onJsPrompt
     * must report the prompt as handled in every case, refused ones included.
     */
    static JsPromptResult prompt(MainActivity a, String url, String message, String json) {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(chrome(a).onJsPrompt(a.webView, url, message, json, result));
        return result;
    }

    @Test public void startupOverlayHidesWhenTheHomePageFinishesAndTheBridgeIsInjected() {
        MainActivity a = start();
        assertEquals(home, shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.overlayLayout.getVisibility());
        // While the first load runs, the overlay holds a single child.
        assertEquals(1, a.overlayLayout.getChildCount());
        assertTrue(a.loading);
        pageLoads(a, home);
        assertFalse(a.loading);
        assertEquals(View.GONE, a.overlayLayout.getVisibility());
        String token = a.nativeBridgeToken;
        // The injected script carries this load's token in its prompt tag and compares
        // location.origin with the home origin.
        String script = shadowOf(a.webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("pian-native:" + token));
        assertTrue(script.contains("location.origin !== '" + home + "'"));
        // The next load gets a fresh token.
        a.loadSite(home + "/next");
        pageLoads(a, home + "/next");
        assertNotEquals(token, a.nativeBridgeToken);
        assertTrue(shadowOf(a.webView).getLastEvaluatedJavascript().contains("pian-native:" + a.nativeBridgeToken));
    }

    @Test public void loadErrorsShowTheErrorOverlayWithItsThreeActions() {
        MainActivity a = start();
        WebViewClient c = client(a);
        String page = home + "/v/1?a=b#c";
        a.loadSite(page);
        // An error on a subresource leaves the load alone; only a main-frame error marks it as
        // failed.
        c.onReceivedError(a.webView, request(home + "/style.css", false), null);
        assertFalse(a.loadFailed);
        c.onReceivedError(a.webView, request(page, true), null);
        assertTrue(a.loadFailed);
        assertEquals("无法连接到站点", overlayText(a));
        // Five children: the first one, the message and the three action buttons.
        assertEquals(5, a.overlayLayout.getChildCount());
        // The finish event that stopLoading fires leaves the error shown.
        c.onPageFinished(a.webView, page);
        assertEquals(View.VISIBLE, a.overlayLayout.getVisibility());

        // 重试 reloads the home page behind the logo.
        click(a, 0);
        assertEquals(page, shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(1, a.overlayLayout.getChildCount());
        assertTrue(a.loading);
        // A 404 on the main frame is not treated as a site failure, while a 503 is, with its own
        // message.
        c.onReceivedHttpError(a.webView, request(page, true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertFalse(a.loadFailed);
        c.onReceivedHttpError(a.webView, request(page, true), new WebResourceResponse("text/html", "utf-8", 503, "Busy", null, null));
        assertEquals("站点暂时无法访问", overlayText(a));

        // 切换备用域名 moves to the next server and keeps path, query and fragment.
        click(a, 1);
        assertEquals("https://backup.test/v/1?a=b#c", shadowOf(a.webView).getLastLoadedUrl());
        // The backup load never finishes here, so the timeout decides: not failed at 19 s, failed
        // by 21 s, which puts the limit between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(a.loadFailed);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.loadFailed);
        assertEquals("站点加载超时", overlayText(a));

        // 我的缓存 opens the downloads list.
        click(a, 2);
        assertEquals(DownloadsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void knownServersStayInTheWebViewAndOtherLinksGoOutside() {
        MainActivity a = start();
        WebViewClient c = client(a);
        // Returning false keeps a known-server URL in the WebView and starts nothing.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, request(home + "/x", true)));
        assertNull(shadowOf(a).getNextStartedActivity());

        // An unknown https origin is handed to a browsable ACTION_VIEW intent, and the WebView
        // does not load it.
        assertTrue(c.shouldOverrideUrlLoading(a.webView, request("https://other.test/p", true)));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.test/p", out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The blocked navigation ends the start-up load.
        assertFalse(a.loading);
        assertEquals(View.GONE, a.overlayLayout.getVisibility());

        assertTrue(c.shouldOverrideUrlLoading(a.webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        out = shadowOf(a).getNextStartedActivity();
        assertEquals("zxing://scan/", out.getDataString());
        assertEquals("com.example.scan", out.getPackage());

        // Each is refused without starting anything: scripts, local file and content URLs, data
        // and about pages, and intent URLs with no scheme or a file scheme; the second entry shows
        // that the scheme check ignores case.
        for (String refused : new String[]{"javascript:alert(1)", "JavaScript:alert(1)", "file:///sdcard/a", "content://x/y",
                "data:text/html,x", "about:blank", "intent:#Intent;end", "intent:#Intent;scheme=file;end"}) {
            assertFalse(refused, a.openExternalApp(refused));
        }
        assertNull(shadowOf(a).getNextStartedActivity());

        // Subframes: another http site loads in its frame, other schemes leave only on a gesture.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, request("https://ads.test/f", false)));
        assertTrue(c.shouldOverrideUrlLoading(a.webView, request("tel:123", false)));
        assertEquals("tel:123", shadowOf(a).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric finds no handler for the intent, so openExternalApp
        // returns false and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(a.openExternalApp("https://other.test/q"));
        assertEquals("找不到可打开此链接的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test public void bridgePromptsNeedTheTokenTheSameOriginAndALoadedPage() throws Exception {
        MainActivity a = start();
        pageLoads(a, home);
        String tag = "pian-native:" + a.nativeBridgeToken;
        // getAppInfo confirms with a JSON string holding the package name and a downloads object
        // whose count is zero here.
        JsPromptResult info = prompt(a, home + "/", tag, "[\"getAppInfo\"]");
        assertTrue(info.getResult());
        JSONObject json = new JSONObject(info.getStringResult());
        assertEquals(a.getPackageName(), json.getString("package"));
        assertEquals(0, json.getJSONObject("downloads").getInt("count"));

        // Actions that start something answer at once with an empty string and post the work to
        // the main looper, hence the idle before checking.
        assertEquals("", prompt(a, home, tag, "[\"openDownloads\"]").getStringResult());
        shadowOf(getMainLooper()).idle();
        assertEquals(DownloadsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String video = home + "/video/index.m3u8";
        // playVideo takes the URL, title, poster and referer as positional items of the JSON
        // array.
        prompt(a, home, tag, "[\"playVideo\",\"" + video + "\",\"片名\",\"" + home + "/poster.png\",\"" + home + "/\"]");
        shadowOf(getMainLooper()).idle();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("url"));
        // cacheVideo with an empty poster still starts preparation.
        prompt(a, home, tag, "[\"cacheVideo\",\"" + video + "\",\"片名\",\"\",\"" + home + "/\"]");
        shadowOf(getMainLooper()).idle();
        assertEquals("正在准备离线缓存", ShadowToast.getTextOfLatestToast());

        // Refused: a wrong token, another (even known) origin, a page still loading.
        assertFalse(prompt(a, home, "pian-native:wrong", "[\"getAppInfo\"]").getResult());
        assertFalse(prompt(a, "https://backup.test/", tag, "[\"getAppInfo\"]").getResult());
        // Setting the flag directly stands in for a page that is still loading.
        a.loading = true;
        assertFalse(prompt(a, home, tag, "[\"openDownloads\"]").getResult());
        shadowOf(getMainLooper()).idle();
        // Nothing started, so the refused prompt posted no work.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Robolectric has no WebView provider; this plays its part in parsing a chooser result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Gives the single picked URI only for RESULT_OK with data carrying a URI; a cancel or an
         * empty result gives null, which the activity passes on to the page's callback.
         */
        @Implementation protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Config(shadows = ShadowFileChooserParams.class)
    @Test public void refreshAtTopOnlyBackFullScreenVideoAndFileChooser() throws Exception {
        MainActivity a = start();
        pageLoads(a, home);
        WebAwareRefreshLayout layout = a.refreshLayout;
        // scrollAtTop alone decides canChildScrollUp here, so the refresh gesture is allowed only
        // when the page reports it is at the top.
        layout.scrollAtTop = false;
        assertTrue(layout.canChildScrollUp());
        layout.scrollAtTop = true;
        assertFalse(layout.canChildScrollUp());
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it to
        // fire a refresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertTrue(a.loading);
        assertEquals(home, shadowOf(a.webView).getLastLoadedUrl());
        pageLoads(a, home);

        // Full-screen web video goes landscape; back closes it first.
        View video = new View(a);
        boolean[] hidden = {false};
        // The callback sets hidden when the activity dismisses the custom view.
        chrome(a).onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(6, a.getRequestedOrientation());
        // The video view is attached to rootLayout, and the refresh layout holding the page is
        // hidden while it is shown.
        assertSame(a.rootLayout, video.getParent());
        assertEquals(View.GONE, a.refreshLayout.getVisibility());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(-1, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.refreshLayout.getVisibility());

        // File chooser: a picked file, then a cancel.
        Uri[][] answer = new Uri[1][];
        // One-element arrays let the lambdas store the answer where the test can read it.
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        // createIntent supplies the pick intent that the activity starts for a result; the other
        // values are fixed.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        assertTrue(chrome(a).onShowFileChooser(a.webView, callback, params));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult goes through the shadow parseResult above and then into the page's
        // callback.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/1")}, answer[0]);
        // The stored callback is cleared after one answer, so a second chooser can open.
        assertNull(a.filePathCallback);
        chrome(a).onShowFileChooser(a.webView, callback, params);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancel answers the page with null.
        assertNull(answer[0]);

        // Back walks the page history, then leaves.
        shadowOf(a.webView).setCanGoBack(true);
        a.getOnBackPressedDispatcher().onBackPressed();
        // With history available, one back press goes back one page and leaves the activity open.
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a.webView).setCanGoBack(false);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }
}
