/*
 * Runs one of several unrelated jobs chosen by taskId, with a generic target and three arguments
 * that each job casts to the types it expects. Task 0 reports a created media period, 1 sets a
 * loaded thumbnail on a download row, and 2 applies fetched site configuration and may offer an
 * app update. Task 3 dispatches a call from the web page's native bridge, and any other id cancels
 * and reschedules work. Callers must pass arguments matching the chosen taskId, or the casts throw
 * ClassCastException.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.webkit.WebView;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.site.DownloadItemViewHolder;
import app.site.MainDismissListener;
import app.site.SiteClient;
import app.site.UrlOpenClickListener;
import app.site.VideoHelpers;
import app.site.WebAppBridge;
import notifications.NotificationChannels;
import tv.pian.app.DownloadsActivity;
import tv.pian.app.MainActivity;

public final class MainTask implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    public MainTask(Object target, Object argument1, Object argument2, Object argument3, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }

    @Override
    public final void run() {
        boolean forceUpdate;
        switch (this.taskId) {
            case 0:
                // Only the window index comes from the dispatcher. The period id and load data are
                // passed separately as argument2 and argument3.
                MediaSourceEventListener.EventDispatcher eventTarget = (MediaSourceEventListener.EventDispatcher) target;
                ((LoadEventListener) argument1).onMediaPeriodCreated(eventTarget.windowIndex, (MediaPeriodId) argument2, (MediaLoadData) argument3);
                return;
            case 1:
                DownloadItemViewHolder holder = (DownloadItemViewHolder) target;
                String url = (String) argument1;
                Activity activity = (DownloadsActivity) argument2;
                Bitmap bitmap = (Bitmap) argument3;
                // The bitmap is applied only if the holder still points at the URL it was loaded
                // for and the downloads activity is not destroyed. A result arriving after the
                // holder moved to another URL, or after the activity was destroyed, is dropped.
                if (Objects.equals(holder.imageUrl, url)) {
                    if (!activity.isDestroyed()) {
                        holder.thumbnail.setImageBitmap(bitmap);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) target;
                String previous = (String) argument2;
                String initialHome = (String) argument3;
                if (mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                    return;
                }
                JSONObject config = (JSONObject) argument1;
                if (config != null) {
                    SiteClient siteClient = mainActivity.site;
                    SharedPreferences sharedPreferences = siteClient.prefs;
                    ArrayList storedBackups = VideoHelpers.parseStringArray(sharedPreferences.getString("backups", "[]"));
                    JSONArray backupDomains = config.optJSONArray("backup_domains");
                    ArrayList receivedBackups = VideoHelpers.parseStringArray(backupDomains != null ? backupDomains.toString() : null);
                    ArrayList normalizedBackups = new ArrayList<>();
                    for (String backup : (ArrayList<String>) receivedBackups) {
                        // Entries for which normalizeHttpsOrigin returns null are dropped rather
                        // than stored.
                        String origin = VideoHelpers.normalizeHttpsOrigin(backup);
                        if (origin != null) {
                            normalizedBackups.add(origin);
                        }
                    }
                    // Stored backups come first, then the new ones, and distinct() below keeps the
                    // first occurrence of each. For example, stored [A, B] plus received [B, C]
                    // are saved as [A, B, C].
                    List mergedBackups = CollectionsKt.plus(storedBackups, normalizedBackups);
                    SharedPreferences.Editor editor = sharedPreferences.edit().putString("config", config.toString());
                    String primary = VideoHelpers.normalizeHttpsOrigin(config.optString("primary_domain"));
                    // The primary origin falls back to the site's current primary URL when
                    // normalizeHttpsOrigin returns null for primary_domain. Config, primary and
                    // backups go into one editor and are written together with apply().
                    editor.putString("primary", primary == null ? siteClient.getPrimaryUrl() : primary).putString("backups", new JSONArray(CollectionsKt.distinct(mergedBackups)).toString()).apply();
                    NotificationChannels.schedulePoll(mainActivity, config.optLong("notify_poll_minutes", 60L));
                    boolean reloaded = false;
                    SiteClient updatedSite = mainActivity.site;
                    // previous is the primary URL from before this update. A changed primary
                    // causes a reload only when the current home URL, ignoring trailing slashes,
                    // still equals initialHome.
                    if (!updatedSite.getPrimaryUrl().equals(previous)) {
                        String homeUrl = mainActivity.homeUrl;
                        // Trailing slashes are ignored when comparing with the initial home URL.
                        int length = homeUrl.length();
                        // For example, a home URL ending in two slashes loses both, and one made
                        // only of slashes ends up empty.
                        while (length > 0 && homeUrl.charAt(length - 1) == '/') {
                            length--;
                        }
                        String trimmedHome = homeUrl.substring(0, length);
                        if (Objects.equals(trimmedHome, initialHome)) {
                            SiteClient reloadSite = mainActivity.site;
                            mainActivity.loadSite(reloadSite.getPrimaryUrl());
                            reloaded = true;
                        }
                    }
                    // When no reload happened and the page is neither loading nor failed, the
                    // native bridge is injected again for the WebView's current URL.
                    if (!reloaded && !mainActivity.loading && !mainActivity.loadFailed) {
                        WebView webView = mainActivity.webView;
                        mainActivity.injectNativeBridge(webView.getUrl());
                    }
                }
                SiteClient currentSite = mainActivity.site;
                // The update check reads the config from the site client rather than from
                // argument1, so it also runs when argument1 is null.
                JSONObject loadedConfig = currentSite.loadConfig();
                JSONObject androidConfig = loadedConfig != null ? loadedConfig.optJSONObject("android") : null;
                if (androidConfig != null) {
                    int latestCode = androidConfig.optInt("latest_code");
                    // An update is offered only when latest_code exceeds 1 and differs from the
                    // code already offered. A missing latest_code reads as 0 and offers nothing.
                    // For example, latest_code 7 with offeredUpdateCode 0 shows the dialog and
                    // records 7, so a later run with 7 shows nothing.
                    boolean isNewer = 1 < latestCode && latestCode != mainActivity.offeredUpdateCode;
                    String apkUrl = androidConfig.optString("apk_url");
                    if (isNewer && VideoHelpers.isHttpUrl(apkUrl)) {
                        // A forced update makes the dialog non-cancelable and omits the later
                        // button. A min_code above 1 forces it just as force_update does.
                        forceUpdate = androidConfig.optBoolean("force_update") || 1 < androidConfig.optInt("min_code");
                        mainActivity.offeredUpdateCode = latestCode;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle("更新到 " + androidConfig.optString("latest_version")).setMessage(StringsKt.isBlank(androidConfig.optString("changelog")) ? "已有新版 mediasite.example 可供下载。" : androidConfig.optString("changelog")).setCancelable(!forceUpdate);
                        builder.setPositiveButton("下载更新", null);
                        if (!forceUpdate) {
                            builder.setNegativeButton("稍后", null);
                        }
                        AlertDialog updateDialog = builder.create();
                        updateDialog.setOnDismissListener(new MainDismissListener(mainActivity));
                        updateDialog.show();
                        // The positive button is built with a null listener, and its click
                        // listener is attached only after show(), through getButton(-1), the
                        // positive button. A listener set directly on the button also stops the
                        // dialog from dismissing itself on click.
                        updateDialog.getButton(-1).setOnClickListener(new UrlOpenClickListener(mainActivity, apkUrl, forceUpdate, updateDialog));
                        mainActivity.shownDialog = updateDialog;
                    }
                }
                Dialog dialog = mainActivity.shownDialog;
                if (dialog == null || !dialog.isShowing()) {
                    mainActivity.showNotificationPrompt();
                    return;
                }
                return;
            case 3:
                String token = (String) argument1;
                String method = (String) argument2;
                MainActivity bridgeActivity = (MainActivity) target;
                JSONArray args = (JSONArray) argument3;
                // A bridge call runs only if its token matches the activity's bridge token and the
                // WebView's current URL belongs to a known server. The activity must also be alive
                // and a method name given; otherwise the call is ignored.
                if (Objects.equals(bridgeActivity.nativeBridgeToken, token)) {
                    SiteClient bridgeSite = bridgeActivity.site;
                    WebView bridgeWebView = bridgeActivity.webView;
                    if (bridgeSite.isKnownServer(bridgeWebView.getUrl()) && !bridgeActivity.isFinishing() && !bridgeActivity.isDestroyed() && method != null) {
                        // The method name's hashCode picks a branch and equals() then confirms the
                        // exact name, so another name with the same hash does nothing.
                        switch (method.hashCode()) {
                            case -1886160473:
                                if (method.equals("playVideo")) {
                                    WebAppBridge webAppBridge = bridgeActivity.bridge;
                                    // Argument index 0 is not read. Indices 1 to 4 are passed on,
                                    // and org.json's optString gives an empty string for any
                                    // missing one.
                                    webAppBridge.playVideo(args.optString(1), args.optString(2), args.optString(3), args.optString(4));
                                    return;
                                }
                                return;
                            case 20436505:
                                if (method.equals("cacheVideo")) {
                                    WebAppBridge cacheBridge = bridgeActivity.bridge;
                                    cacheBridge.cacheVideo(args.optString(1), args.optString(2), args.optString(3), args.optString(4));
                                    return;
                                }
                                return;
                            case 1140962753:
                                if (method.equals("openDownloads")) {
                                    bridgeActivity.bridge.openDownloads();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
            default:
                List schedulers = (List) target;
                // Every scheduler cancels the work spec id from argument1 before any scheduling
                // starts. The same list is then handed to Schedulers.schedule together with the
                // configuration and database.
                for (Scheduler scheduler : (List<Scheduler>) schedulers) {
                    scheduler.cancel(((WorkGenerationalId) argument1).getWorkSpecId());
                }
                Schedulers.schedule((Configuration) argument2, (WorkDatabase) argument3, schedulers);
                return;
        }
    }
}
