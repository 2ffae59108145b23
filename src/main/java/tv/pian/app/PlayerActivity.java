/*
 * Plays one HLS video, chosen by the "url" and "metadata" intent extras, inside a full-screen
 * activity that builds a fresh PlayerEngine each time it becomes visible. onCreate parses the
 * extras into a VideoItem and restores the position, play flag and speed. These come from the
 * saved Bundle if there is one, and otherwise from preferences keyed by the video's sha256Url.
 * onCreate then builds the view tree and the gesture handling. onStart reads a download record
 * with status 3 from the local cache and streams anything else through the video's own request
 * factory; it installs the media source as the whole playlist and starts playback. onStop saves or
 * clears the resume position and then releases the engine; onSaveInstanceState writes the same
 * three values under "position", "play" and "speed" for onCreate to read back.
 */
package tv.pian.app;

import actions.ActionAdapter;
import actions.EventAction;

import media.ClipSettings;
import media.ClipSettingsBuilder;
import media.DrmSettings;
import media.DrmSettingsBuilder;
import media.LiveSettings;
import media.LiveSettingsBuilder;
import media.LocalSettings;
import media.MediaDescriptor;
import media.MetadataInfo;
import media.PlaybackSpeedParams;
import media.RequestInfo;
import media.SessionInfo;
import media.TimelineException;

import util.Checks;
import util.EventDispatcher;
import util.SdkInfo;
import util.WakeLockHelper;

import datasource.DataSourceProvider;
import datasource.FileSourceFactory;

import cache.CacheSourceFactory;
import cache.DownloadCache;

import runtime.FloatRef;
import runtime.ModeRef;
import runtime.NullChecks;
import runtime.PositionRef;
import runtime.SeekRef;

import player.AudioFocusHelper;
import player.PlaybackStatus;
import player.PlayerBuilder;
import player.PlayerEngine;
import player.PlaylistEntry;
import player.PlaylistItemHolder;
import player.PlaylistSnapshot;
import player.PlaylistUpdate;
import player.RendererFactory;

import analytics.ActionTask;
import analytics.PlayerMessenger;

import ui.PlayerSurface;

import offline.DownloadRecord;
import offline.DownloadRequest;

import text.SubtitleCues;

import hls.MediaSourceInterface;

import source.MediaSourceItem;
import source.ShuffleIndices;

import data.DownloadManager;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.media3.exoplayer.hls.HlsMediaSource;

import app.site.DownloadHelper;
import common.PlaybackListener;
import app.site.PlayerAction;
import app.site.PlayerGestureListener;
import app.site.SeekTouchListener;
import app.site.UiUtils;
import app.site.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import collect.ImmutableLists;

import lazy.LazyValue;

/**
 * The fields carry state between the lifecycle methods, so the order onCreate, onStart, onStop
 * matters.
 */
public final class PlayerActivity extends ComponentActivity {
    public static final int INITIAL_STATE = 0;

    /**
     * The lazily created value is cast to SharedPreferences wherever it is read. It maps a video's
     * sha256Url to a resume position in milliseconds.
     */
    public final LazyValue preferences = new LazyValue(new PlayerAction(this, 3));
    /**
     * showHint posts this same instance and onStop removes it. Reusing one instance is what lets
     * removeCallbacks find a post that is still pending.
     */
    public final ActionTask hideHintTask = new ActionTask(this, 14);

    /**
     * This is non-null only between onStart and onStop. onSaveInstanceState falls back to the
     * plain fields while it is null.
     */
    public PlayerEngine player;
    public PlayerSurface playerView;
    public TextView hintView;
    public AudioManager audioManager;
    public VideoItem video;
    /**
     * onStart resets this to false. onStop and onSaveInstanceState read the engine's live position
     * only while it is true; otherwise they keep resumePosition.
     */
    public boolean playerReady;
    /**
     * These defaults apply only when onCreate finds no saved state.
     */
    public boolean playWhenReady = true;
    public long resumePosition;
    public float playbackSpeed = 1.0f;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become empty strings, so parseVideo never receives null.
        String str = getIntent().getStringExtra("url");
        if (str == null) {
            str = "";
        }
        String str2 = getIntent().getStringExtra("metadata");
        VideoItem video = DownloadManager.parseVideo(str, str2 == null ? "" : str2);
        // An unparseable video ends the activity before any view is built. video stays null, so
        // the later onStart returns early.
        if (video == null) {
            finish();
            return;
        }
        this.video = video;
        // A saved Bundle wins over preferences. On a fresh launch the stored value for sha256Url
        // is used, or 0 if none is stored. For example, a stored 42000 resumes at 42 seconds.
        this.resumePosition = savedInstanceState != null ? savedInstanceState.getLong("position") : ((SharedPreferences) this.preferences.getValue()).getLong(video.sha256Url(), 0L);
        // onSaveInstanceState always writes all three keys, so a non-null Bundle here came with
        // values for each.
        this.playWhenReady = savedInstanceState != null ? savedInstanceState.getBoolean("play") : true;
        this.playbackSpeed = savedInstanceState != null ? savedInstanceState.getFloat("speed") : 1.0f;
        Object ref = getSystemService(AudioManager.class);
        NullChecks.checkExpression(ref, "getSystemService(...)");
        this.audioManager = (AudioManager) ref;
        setVolumeControlStream(3);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(-16777216);
        PlayerSurface surfaceView = new PlayerSurface(this);
        // The controller hides itself 3500 ms after the last interaction.
        surfaceView.setControllerShowTimeoutMs(3500);
        surfaceView.setContentDescription("视频播放器");
        this.playerView = surfaceView;
        frameLayout.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(16);
        toolbar.setPadding(UiUtils.dp(this, 12), 0, UiUtils.dp(this, 12), 0);
        toolbar.setBackgroundColor(-1089336819);
        // The three buttons share the PlayerAction listener type and differ only in the code
        // passed with this activity: 0, 1 or 2.
        toolbar.addView(UiUtils.createButton(this, "返回", new PlayerAction(this, 0)));
        VideoItem currentVideo = this.video;
        if (currentVideo == null) {
            NullChecks.throwUninitialized("video");
            throw null;
        }
        TextView pendingIntent = UiUtils.pendingIntent(this, currentVideo.title, 16.0f, UiUtils.colorLight);
        pendingIntent.setMaxLines(1);
        pendingIntent.setEllipsize(TextUtils.TruncateAt.END);
        pendingIntent.setPadding(UiUtils.dp(this, 12), 0, UiUtils.dp(this, 12), 0);
        // A width of 0 with weight 1 gives the title whatever width the buttons leave. With one
        // line and an end ellipsis, long titles are cut instead of pushing the buttons off screen.
        toolbar.addView(pendingIntent, new LinearLayout.LayoutParams(0, -2, 1.0f));
        toolbar.addView(UiUtils.createButton(this, "倍速", new PlayerAction(this, 1)));
        toolbar.addView(UiUtils.createButton(this, "离线缓存", new PlayerAction(this, 2)));
        frameLayout.addView(toolbar, new FrameLayout.LayoutParams(-1, -2, 48));
        // The hint starts empty and hidden; showHint fills it in and shows it.
        TextView pendingIntent2 = UiUtils.pendingIntent(this, "", 18.0f, UiUtils.colorLight);
        pendingIntent2.setPadding(UiUtils.dp(this, 20), UiUtils.dp(this, 10), UiUtils.dp(this, 20), UiUtils.dp(this, 10));
        pendingIntent2.setBackgroundColor(UiUtils.colorSurface);
        pendingIntent2.setVisibility(8);
        this.hintView = pendingIntent2;
        frameLayout.addView(pendingIntent2, new FrameLayout.LayoutParams(-2, -2, 17));
        setContentView(frameLayout);
        PlayerSurface playerSurface = this.playerView;
        if (playerSurface == null) {
            NullChecks.throwUninitialized("view");
            throw null;
        }
        // The toolbar is handed to the controller's visibility listener, which ties it to the
        // controller rather than to this activity.
        playerSurface.setControllerVisibilityListener(new ActionAdapter(toolbar, 21));
        UiUtils.applyWindowInsets(toolbar);
        PlayerSurface playerSurface2 = this.playerView;
        if (playerSurface2 == null) {
            NullChecks.throwUninitialized("view");
            throw null;
        }
        // Insets are applied to this child of PlayerSurface only when the resource lookup finds
        // it.
        View findViewById = playerSurface2.findViewById(2131230779);
        if (findViewById != null) {
            UiUtils.applyWindowInsets(findViewById);
        }
        // These mutable holders are shared state for touch handling. seekRef goes to both the
        // gesture listener and the touch listener, so both read and write the same seek value.
        ModeRef modeRef = new ModeRef();
        PositionRef positionRef = new PositionRef();
        SeekRef seekRef = new SeekRef();
        ModeRef modeRef2 = new ModeRef();
        FloatRef floatRef = new FloatRef();
        // The gesture listener's float holder starts at 0.5 rather than at 0.
        floatRef.value = 0.5f;
        GestureDetector gestureDetector = new GestureDetector(this, new PlayerGestureListener(modeRef, seekRef, positionRef, this, modeRef2, floatRef));
        PlayerSurface playerSurface3 = this.playerView;
        if (playerSurface3 == null) {
            NullChecks.throwUninitialized("view");
            throw null;
        }
        // Every touch on the surface goes through SeekTouchListener, which receives the gesture
        // detector and the shared seekRef.
        playerSurface3.setOnTouchListener(new SeekTouchListener(gestureDetector, seekRef, this));
        Window window = getWindow();
        NullChecks.checkExpression(window, "getWindow(...)");
        UiUtils.setLightStatusBar(window, true);
    }

    /**
     * The engine is rebuilt on every start because onStop releases it and sets player to null.
     */
    @Override
    public final void onStart() {
        super.onStart();
        VideoItem videoItem = this.video;
        if (videoItem == null) {
            return;
        }
        this.playerReady = false;
        ExecutorService executorService = DownloadHelper.executor;
        DownloadRecord download = DownloadHelper.getDownload(this, videoItem.sha256Url());
        // Only a record whose status equals 3 is kept. A missing record or any other status sets
        // download to null, which selects streaming below.
        if (!(download != null && download.status == 3)) {
            download = null;
        }
        // A usable download is played from the local cache only.
        DataSourceProvider dataSourceFactory;
        if (download != null) {
            DownloadRequest request = download.request;
            NullChecks.checkExpression(request, "request");
            // init must run before DownloadHelper.cache is read, and a null cache afterwards is
            // reported as uninitialized.
            DownloadHelper.init(this);
            DownloadCache cache = DownloadHelper.cache;
            if (cache == null) {
                NullChecks.throwUninitialized("cache");
                throw null;
            }
            String id = request.id;
            NullChecks.checkExpression(id, "id");
            CacheSourceFactory cacheFactory = new CacheSourceFactory();
            dataSourceFactory = cacheFactory;
            cacheFactory.readSourceFactory = new FileSourceFactory();
            cacheFactory.cache = cache;
            // The download request's id feeds the cache key factory. With no upstream factory and
            // readOnly set, the source can serve only what is already in the cache.
            cacheFactory.cacheKeyFactory = new ActionAdapter(id, 20);
            cacheFactory.upstreamFactory = null;
            cacheFactory.readOnly = true;
        } else {
            VideoItem currentVideo = this.video;
            if (currentVideo == null) {
                NullChecks.throwUninitialized("video");
                throw null;
            }
            dataSourceFactory = currentVideo.createRequest(this);
        }
        RendererFactory rendererFactory = new RendererFactory(this);
        rendererFactory.extensionMode = 0;
        // The same HLS factory is used in both cases; only its data source differs.
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
        DownloadRequest downloadRequest;
        MediaDescriptor mediaItem;
        // A kept download supplies its own stored descriptor, so the descriptor built below is
        // used only for streaming.
        if (download != null && (downloadRequest = download.request) != null) {
            mediaItem = downloadRequest.toMediaDescriptor();
        } else {
            VideoItem currentVideo = this.video;
            if (currentVideo == null) {
                NullChecks.throwUninitialized("video");
                throw null;
            }
            // The streaming descriptor is built from default builders, with an empty list, empty
            // subtitles and empty request and metadata values. Only the URI and the HLS MIME type
            // come from the video.
            ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
            DrmSettingsBuilder drmBuilder = new DrmSettingsBuilder();
            List emptyList = Collections.emptyList();
            ImmutableLists subtitles = ImmutableLists.EMPTY;
            LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
            RequestInfo requestInfo = RequestInfo.EMPTY;
            String url = currentVideo.url;
            Uri uri;
            if (url == null) {
                uri = null;
            } else {
                uri = Uri.parse(url);
            }
            // This check fails when a license URI is set without a scheme UUID. DrmSettings is
            // attached only when a scheme UUID is present.
            Checks.checkState((Uri) drmBuilder.licenseUri == null || (UUID) drmBuilder.schemeUuid != null);
            LocalSettings localSettings;
            // A null URL gives no local settings, so the descriptor is built without a URI.
            if (uri != null) {
                localSettings = new LocalSettings(uri, "application/x-mpegURL", (UUID) drmBuilder.schemeUuid != null ? new DrmSettings(drmBuilder) : null, emptyList, null,
                        subtitles, null, -9223372036854775807L);
            } else {
                localSettings = null;
            }
            mediaItem = new MediaDescriptor("", new ClipSettings(clipBuilder), localSettings, new LiveSettings(liveBuilder), MetadataInfo.EMPTY, requestInfo);
        }
        MediaSourceInterface mediaSource = factory.createMediaSource(mediaItem);
        PlayerBuilder playerBuilder = new PlayerBuilder(this, rendererFactory);
        // buildCalled makes the builder single-use: a second build on the same builder fails this
        // check.
        Checks.checkState(!playerBuilder.buildCalled);
        playerBuilder.buildCalled = true;
        PlayerEngine playerEngine = new PlayerEngine(playerBuilder);
        this.player = playerEngine;
        PlayerSurface playerSurface = this.playerView;
        if (playerSurface == null) {
            NullChecks.throwUninitialized("view");
            throw null;
        }
        playerSurface.setPlayer(playerEngine);
        // The listener receives the download record too, which is null when streaming.
        playerEngine.listeners.add(new PlaybackListener(this, playerEngine, download));
        playerEngine.verifyThread();
        List singletonList = Collections.singletonList(mediaSource);
        playerEngine.verifyThread();
        playerEngine.verifyThread();
        playerEngine.resetPlaybackState(playerEngine.playbackInfo);
        playerEngine.getPositionMs();
        // pendingOperations is counted up before the playlist is changed.
        playerEngine.pendingOperations++;
        ArrayList arrayList = playerEngine.playlist;
        // All existing items are removed from the end backwards, and the shuffle order is shrunk
        // to match.
        if (!arrayList.isEmpty()) {
            int size = arrayList.size();
            for (int i = size - 1; i >= 0; i--) {
                arrayList.remove(i);
            }
            ShuffleIndices shuffleOrder = playerEngine.shuffleOrder;
            int[] iArr = shuffleOrder.indices;
            int[] iArr2 = new int[iArr.length - size];
            int i2 = 0;
            // Removed indices in [0, size) are dropped, higher ones shift down by size, and
            // negative ones stay as they are. For example, [2,0,3,1] with size 2 becomes [0,1],
            // because 2 maps to 0 and 3 maps to 1.
            for (int i3 = 0; i3 < iArr.length; i3++) {
                int i4 = iArr[i3];
                if (i4 >= 0 && i4 < size) {
                    i2++;
                } else {
                    iArr2[i3 - i2] = i4 >= 0 ? i4 - size : i4;
                }
            }
            // The new order's Random is seeded from the old one's next value, so the chain of
            // shuffles carries on from the previous generator.
            playerEngine.shuffleOrder = new ShuffleIndices(iArr2, new Random(shuffleOrder.random.nextLong()));
        }
        ArrayList arrayList2 = new ArrayList();
        // Each source becomes a PlaylistEntry. A holder with the same uid and source is inserted
        // at the same index, so the playlist and the entries list stay parallel.
        for (int i5 = 0; i5 < singletonList.size(); i5++) {
            PlaylistEntry entry = new PlaylistEntry((MediaSourceItem) singletonList.get(i5), playerEngine.sourceFactory);
            arrayList2.add(entry);
            arrayList.add(i5, new PlaylistItemHolder(entry.uid, entry.source));
        }
        // The shuffle order grows by the number of entries added, here one.
        playerEngine.shuffleOrder = playerEngine.shuffleOrder.cloneAndInsert(arrayList2.size());
        PlaylistSnapshot playlistTimeline = new PlaylistSnapshot(arrayList, playerEngine.shuffleOrder);
        // A non-empty timeline whose windowCount is at most -1 is rejected with TimelineException.
        if (!playlistTimeline.isEmpty() && -1 >= playlistTimeline.windowCount) {
            throw new TimelineException();
        }
        int firstWindowIndex = playlistTimeline.getFirstWindowIndex(playerEngine.currentWindowIndex);
        PlaybackStatus playbackInfo = playerEngine.maskTimelineAndPosition(playerEngine.playbackInfo, playlistTimeline, playerEngine.resolvePositionInfo(playlistTimeline, firstWindowIndex, -9223372036854775807L));
        int i6 = playbackInfo.playbackState;
        // The state is kept when there is no window (-1) or the state is 1. Otherwise it becomes 4
        // for an empty timeline or an out-of-range index, and 2 if not. For example, one window at
        // index 0 with state 3 becomes 2.
        if (!(firstWindowIndex == -1 || i6 == 1)) {
            i6 = (playlistTimeline.isEmpty() || firstWindowIndex >= playlistTimeline.windowCount) ? 4 : 2;
        }
        PlaybackStatus withPlaybackState = playbackInfo.withPlaybackState(i6);
        // The internal player gets message 17 with the new entries, the shuffle order, the start
        // window and the start position converted to microseconds.
        playerEngine.internalPlayer.handler.obtainMessage(17, new PlaylistUpdate(arrayList2, playerEngine.shuffleOrder, firstWindowIndex, SdkInfo.msToUs(-9223372036854775807L))).sendToTarget();
        // The flag passed third is true only when the period uid changed and the previous timeline
        // was not empty.
        playerEngine.updatePlaybackInfo(withPlaybackState, 0, !playerEngine.playbackInfo.periodId.uid.equals(withPlaybackState.periodId.uid) && !playerEngine.playbackInfo.timeline.isEmpty(), 4, playerEngine.getPlaybackPosition(withPlaybackState), -1, false);
        float f = this.playbackSpeed;
        playerEngine.verifyThread();
        PlaybackSpeedParams current = playerEngine.playbackInfo.playbackParameters;
        // Only the speed is replaced; the current pitch is carried over.
        playerEngine.setPlaybackParameters(new PlaybackSpeedParams(f, current.pitch));
        // The play flag is applied before start, so a paused session restarts paused.
        playerEngine.setPlayWhenReady(this.playWhenReady);
        playerEngine.start();
    }

    @Override
    public final void onStop() {
        PlayerEngine playerEngine = this.player;
        if (playerEngine != null) {
            if (this.playerReady) {
                // The live position is kept in resumePosition even when the stored value is about
                // to be removed.
                long position = playerEngine.getPositionMs();
                this.resumePosition = position;
                // Positions near the start or the end are not worth resuming from.
                if (playerEngine.isPlayingAd() || position <= 5000 || playerEngine.getDuration() == -9223372036854775807L || this.resumePosition >= playerEngine.getDuration() - 5000) {
                    SharedPreferences.Editor edit = ((SharedPreferences) this.preferences.getValue()).edit();
                    VideoItem currentVideo = this.video;
                    if (currentVideo != null) {
                        edit.remove(currentVideo.sha256Url()).apply();
                    } else {
                        NullChecks.throwUninitialized("video");
                        throw null;
                    }
                } else {
                    SharedPreferences.Editor edit2 = ((SharedPreferences) this.preferences.getValue()).edit();
                    VideoItem currentVideo2 = this.video;
                    if (currentVideo2 != null) {
                        edit2.putLong(currentVideo2.sha256Url(), this.resumePosition).apply();
                    } else {
                        NullChecks.throwUninitialized("video");
                        throw null;
                    }
                }
            }
            // The play flag is captured before release so the next onStart restores it.
            this.playWhenReady = playerEngine.getPlayWhenReady();
            PlayerSurface playerSurface = this.playerView;
            if (playerSurface == null) {
                NullChecks.throwUninitialized("view");
                throw null;
            }
            // The view is detached from the player before the engine is torn down.
            playerSurface.setPlayer(null);
            StringBuilder sb = new StringBuilder("Release ");
            sb.append(Integer.toHexString(System.identityHashCode(playerEngine)));
            sb.append(" [AndroidXMedia3/1.4.1] [");
            sb.append(SdkInfo.DEVICE);
            sb.append("] [");
            HashSet hashSet = SessionInfo.SESSIONS;
            String str;
            // The session id is read while holding the SessionInfo class lock.
            synchronized (SessionInfo.class) {
                str = SessionInfo.SESSION_ID;
            }
            sb.append(str);
            sb.append("]");
            Checks.log("ExoPlayerImpl", sb.toString());
            playerEngine.verifyThread();
            // Only below SDK 21 is the engine's AudioTrack released and cleared here.
            if (SdkInfo.SDK_INT < 21) {
                AudioTrack audioTrack = playerEngine.audioTrack;
                if (audioTrack != null) {
                    audioTrack.release();
                    playerEngine.audioTrack = null;
                }
            }
            playerEngine.sessionManager.release();
            playerEngine.analyticsCollector.getClass();
            WakeLockHelper wakeLockManager = playerEngine.wakeLock;
            wakeLockManager.getClass();
            wakeLockManager.getClass();
            AudioFocusHelper audioFocusManager = playerEngine.audioFocus;
            audioFocusManager.audioAttributes = null;
            audioFocusManager.release();
            audioFocusManager.setFocus(0);
            // Event 10 is sent only when the internal player is no longer alive.
            if (!playerEngine.internalPlayer.isAlive()) {
                playerEngine.listeners.sendEvent(10, new EventAction(8));
            }
            playerEngine.listeners.release();
            // A null token removes every pending callback and message on the handler.
            playerEngine.playbackHandler.handler.removeCallbacksAndMessages(null);
            playerEngine.bandwidthMeter.removeListener(playerEngine.messenger);
            // The playback info is reduced to state 1, its position is set to the buffered
            // position, and the total buffered duration becomes 0.
            PlaybackStatus playbackInfo = playerEngine.playbackInfo;
            if (playbackInfo.loading) {
                playerEngine.playbackInfo = playbackInfo.copyWithLoading();
            }
            PlaybackStatus withPlaybackState = playerEngine.playbackInfo.withPlaybackState(1);
            playerEngine.playbackInfo = withPlaybackState;
            PlaybackStatus withPeriodId = withPlaybackState.withPeriodId(withPlaybackState.periodId);
            playerEngine.playbackInfo = withPeriodId;
            withPeriodId.positionUs = withPeriodId.bufferedPositionUs;
            playerEngine.playbackInfo.totalBufferedDurationUs = 0L;
            PlayerMessenger playerMessenger = playerEngine.messenger;
            EventDispatcher eventDispatcher = playerMessenger.dispatcher;
            // The dispatcher must be non-null before the final task is dispatched through the
            // messenger.
            Checks.checkNotNull(eventDispatcher);
            eventDispatcher.dispatch(new ActionTask(playerMessenger, 0));
            playerEngine.renderers.release();
            playerEngine.releaseInternal();
            // The engine's surface is released and cleared so it is not used again.
            Surface surface = playerEngine.videoSurface;
            if (surface != null) {
                surface.release();
                playerEngine.videoSurface = null;
            }
            playerEngine.cueGroup = SubtitleCues.EMPTY;
        }
        // Clearing the player makes onSaveInstanceState fall back to the stored fields.
        this.player = null;
        TextView textView = this.hintView;
        if (textView != null) {
            // A pending hint task is cancelled so it cannot run after the activity stops.
            textView.removeCallbacks(this.hideHintTask);
        }
        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        NullChecks.checkParameter(bundle, "outState");
        PlayerEngine playerEngine = this.player;
        // The live position is used only when a player exists and playerReady is true; otherwise
        // the last value in resumePosition is used.
        bundle.putLong("position", (playerEngine == null || !this.playerReady) ? this.resumePosition : playerEngine.getPositionMs());
        PlayerEngine playerEngine2 = this.player;
        // With no player, the value captured in onStop is saved.
        bundle.putBoolean("play", playerEngine2 != null ? playerEngine2.getPlayWhenReady() : this.playWhenReady);
        bundle.putFloat("speed", this.playbackSpeed);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // Each time focus returns, the same status-bar setting as in onCreate is applied again.
        if (z) {
            Window window = getWindow();
            NullChecks.checkExpression(window, "getWindow(...)");
            UiUtils.setLightStatusBar(window, true);
        }
    }

    /**
     * The method takes the activity as a parameter. It sets the text, makes the view visible and
     * posts hideHintTask 900 ms later, first removing any earlier post. Calls at 0 ms and 500 ms
     * therefore run the task once, at 1400 ms.
     */
    public static final void showHint(PlayerActivity playerActivity, String str) {
        TextView textView = playerActivity.hintView;
        if (textView != null) {
            textView.setText(str);
            TextView textView2 = playerActivity.hintView;
            if (textView2 != null) {
                textView2.setVisibility(0);
                TextView textView3 = playerActivity.hintView;
                if (textView3 != null) {
                    ActionTask actionTask = playerActivity.hideHintTask;
                    textView3.removeCallbacks(actionTask);
                    TextView textView4 = playerActivity.hintView;
                    if (textView4 != null) {
                        textView4.postDelayed(actionTask, 900L);
                        return;
                    }
                }
            }
        } else {
            // A null hintView is reported as the uninitialized "hint".
            NullChecks.throwUninitialized("hint");
            throw null;
        }
        // This is reached when a later re-read of hintView inside the chain finds null.
        NullChecks.throwUninitialized("hint");
        throw null;
    }
}
