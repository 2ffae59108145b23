/*
 * Plays one HLS video, chosen by the "url" and "metadata" intent extras, inside a full-screen
 * activity that builds a fresh ExoPlayer each time it becomes visible. onCreate parses the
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

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;

import androidx.media3.datasource.DataSource;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import analytics.ActionTask;

import androidx.media3.ui.PlayerView;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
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

import java.util.Collections;
import java.util.List;

import com.google.common.collect.ImmutableList;

import kotlin.Lazy;
import kotlin.LazyKt;

import video.VideoFactory;

/**
 * The fields carry state between the lifecycle methods, so the order onCreate, onStart, onStop
 * matters.
 */
public final class PlayerActivity extends ComponentActivity {
    /**
     * The lazily created value is cast to SharedPreferences wherever it is read. It maps a video's
     * sha256Url to a resume position in milliseconds.
     */
    public final Lazy preferences = LazyKt.lazy(new PlayerAction(this, 3));
    /**
     * showHint posts this same instance and onStop removes it. Reusing one instance is what lets
     * removeCallbacks find a post that is still pending.
     */
    public final ActionTask hideHintTask = new ActionTask(this, 14);

    /**
     * This is non-null only between onStart and onStop. onSaveInstanceState falls back to the
     * plain fields while it is null.
     */
    public ExoPlayer player;
    public PlayerView playerView;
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
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            url = "";
        }
        String metadata = getIntent().getStringExtra("metadata");
        VideoItem video = VideoFactory.parseVideo(url, metadata == null ? "" : metadata);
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
        Intrinsics.checkNotNullExpressionValue(ref, "getSystemService(...)");
        this.audioManager = (AudioManager) ref;
        setVolumeControlStream(3);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(-16777216);
        PlayerView view = new PlayerView(this);
        // The controller hides itself 3500 ms after the last interaction.
        view.setControllerShowTimeoutMs(3500);
        view.setContentDescription("视频播放器");
        this.playerView = view;
        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(16);
        toolbar.setPadding(UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 12), 0);
        toolbar.setBackgroundColor(-1089336819);
        // The three buttons share the PlayerAction listener type and differ only in the code
        // passed with this activity: 0, 1 or 2.
        toolbar.addView(UiUtils.createButton(this, "返回", new PlayerAction(this, 0)));
        VideoItem currentVideo = this.video;
        if (currentVideo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        TextView titleView = UiUtils.createTextView(this, currentVideo.title, 16.0f, UiUtils.colorLight);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 12), 0);
        // A width of 0 with weight 1 gives the title whatever width the buttons leave. With one
        // line and an end ellipsis, long titles are cut instead of pushing the buttons off screen.
        toolbar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        toolbar.addView(UiUtils.createButton(this, "倍速", new PlayerAction(this, 1)));
        toolbar.addView(UiUtils.createButton(this, "离线缓存", new PlayerAction(this, 2)));
        frameLayout.addView(toolbar, new FrameLayout.LayoutParams(-1, -2, 48));
        // The hint starts empty and hidden; showHint fills it in and shows it.
        TextView hint = UiUtils.createTextView(this, "", 18.0f, UiUtils.colorLight);
        hint.setPadding(UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 10));
        hint.setBackgroundColor(UiUtils.colorSurface);
        hint.setVisibility(8);
        this.hintView = hint;
        frameLayout.addView(hint, new FrameLayout.LayoutParams(-2, -2, 17));
        setContentView(frameLayout);
        PlayerView playerSurface = this.playerView;
        if (playerSurface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        // The toolbar is handed to the controller's visibility listener, which ties it to the
        // controller rather than to this activity.
        playerSurface.setControllerVisibilityListener(new ActionAdapter(toolbar, 21));
        UiUtils.keepPaddingOnInsets(toolbar);
        PlayerView playerSurface2 = this.playerView;
        if (playerSurface2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        // Insets are applied to this child of PlayerView only when the resource lookup finds
        // it.
        View controller = playerSurface2.findViewById(R.id.exo_controller);
        if (controller != null) {
            UiUtils.keepPaddingOnInsets(controller);
        }
        // These mutable holders are shared state for touch handling. seekRef goes to both the
        // gesture listener and the touch listener, so both read and write the same seek value.
        Ref.IntRef scrollModeRef = new Ref.IntRef();
        Ref.LongRef positionRef = new Ref.LongRef();
        Ref.ObjectRef seekRef = new Ref.ObjectRef();
        Ref.IntRef volumeRef = new Ref.IntRef();
        Ref.FloatRef brightnessRef = new Ref.FloatRef();
        // The gesture listener's float holder starts at 0.5 rather than at 0.
        brightnessRef.element = 0.5f;
        GestureDetector gestureDetector = new GestureDetector(this, new PlayerGestureListener(scrollModeRef, seekRef, positionRef, this, volumeRef, brightnessRef));
        PlayerView playerSurface3 = this.playerView;
        if (playerSurface3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        // Every touch on the surface goes through SeekTouchListener, which receives the gesture
        // detector and the shared seekRef.
        playerSurface3.setOnTouchListener(new SeekTouchListener(gestureDetector, seekRef, this));
        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "getWindow(...)");
        UiUtils.setFullScreen(window, true);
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
        Download download = DownloadHelper.getDownload(this, videoItem.sha256Url());
        // Only a record whose status equals 3 is kept. A missing record or any other status sets
        // download to null, which selects streaming below.
        if (!(download != null && download.state == Download.STATE_COMPLETED)) {
            download = null;
        }
        // A usable download is played from the local cache only.
        DataSource.Factory dataSourceFactory;
        if (download != null) {
            DownloadRequest request = download.request;
            Intrinsics.checkNotNullExpressionValue(request, "request");
            // getDownloadManager must run before DownloadHelper.downloadCache is read, and a null cache afterwards is
            // reported as uninitialized.
            DownloadHelper.getDownloadManager(this);
            SimpleCache cache = DownloadHelper.downloadCache;
            if (cache == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cache");
                throw null;
            }
            String id = request.id;
            Intrinsics.checkNotNullExpressionValue(id, "id");
            CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory();
            dataSourceFactory = cacheFactory;
            cacheFactory.setCache(cache);
            // The download request's id feeds the cache key factory. With no upstream factory and
            // no cache write sink, the source can serve only what is already in the cache.
            cacheFactory.setCacheKeyFactory(new ActionAdapter(id, 20));
            cacheFactory.setUpstreamDataSourceFactory(null);
            cacheFactory.setCacheWriteDataSinkFactory(null);
        } else {
            VideoItem currentVideo = this.video;
            if (currentVideo == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            dataSourceFactory = currentVideo.dataSourceFactory(this);
        }
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(this);
        rendererFactory.setExtensionRendererMode(0);
        // The same HLS factory is used in both cases; only its data source differs.
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
        DownloadRequest downloadRequest;
        MediaItem mediaItem;
        // A kept download supplies its own stored descriptor, so the descriptor built below is
        // used only for streaming.
        if (download != null && (downloadRequest = download.request) != null) {
            mediaItem = downloadRequest.toMediaItem();
        } else {
            VideoItem currentVideo = this.video;
            if (currentVideo == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            // The streaming descriptor is built from default builders, with an empty list, empty
            // subtitles and empty request and metadata values. Only the URI and the HLS MIME type
            // come from the video.
            MediaItem.ClippingConfiguration.Builder clipBuilder = new MediaItem.ClippingConfiguration.Builder();
            List emptyList = Collections.emptyList();
            ImmutableList subtitles = ImmutableList.of();
            MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
            MediaItem.RequestMetadata requestInfo = MediaItem.RequestMetadata.EMPTY;
            String url = currentVideo.url;
            Uri uri;
            if (url == null) {
                uri = null;
            } else {
                uri = Uri.parse(url);
            }
            // A null URL gives no local configuration, so the item is built without a URI.
            mediaItem = new MediaItem.Builder().setUri(uri).setMimeType("application/x-mpegURL").setStreamKeys(emptyList)
                    .setSubtitleConfigurations(subtitles).setClippingConfiguration(clipBuilder.build())
                    .setLiveConfiguration(liveBuilder.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(requestInfo).build();
        }
        HlsMediaSource mediaSource = factory.createMediaSource(mediaItem);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this, rendererFactory);
        ExoPlayer playerEngine = playerBuilder.build();
        this.player = playerEngine;
        PlayerView playerSurface = this.playerView;
        if (playerSurface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        playerSurface.setPlayer(playerEngine);
        // The listener receives the download record too, which is null when streaming.
        playerEngine.addListener(new PlaybackListener(this, playerEngine, download));
        // The media source becomes the whole playlist.
        List singletonList = Collections.singletonList(mediaSource);
        playerEngine.setMediaSources(singletonList);
        float f = this.playbackSpeed;
        // Only the speed is replaced; the current pitch is carried over.
        PlaybackParameters current = playerEngine.getPlaybackParameters();
        playerEngine.setPlaybackParameters(new PlaybackParameters(f, current.pitch));
        // The play flag is applied before start, so a paused session restarts paused.
        playerEngine.setPlayWhenReady(this.playWhenReady);
        playerEngine.prepare();
    }

    @Override
    public final void onStop() {
        ExoPlayer playerEngine = this.player;
        if (playerEngine != null) {
            if (this.playerReady) {
                // The live position is kept in resumePosition even when the stored value is about
                // to be removed.
                long position = playerEngine.getCurrentPosition();
                this.resumePosition = position;
                // Positions near the start or the end are not worth resuming from.
                if (playerEngine.isPlayingAd() || position <= 5000 || playerEngine.getDuration() == -9223372036854775807L || this.resumePosition >= playerEngine.getDuration() - 5000) {
                    SharedPreferences.Editor edit = ((SharedPreferences) this.preferences.getValue()).edit();
                    VideoItem currentVideo = this.video;
                    if (currentVideo != null) {
                        edit.remove(currentVideo.sha256Url()).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                } else {
                    SharedPreferences.Editor edit2 = ((SharedPreferences) this.preferences.getValue()).edit();
                    VideoItem currentVideo2 = this.video;
                    if (currentVideo2 != null) {
                        edit2.putLong(currentVideo2.sha256Url(), this.resumePosition).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("video");
                        throw null;
                    }
                }
            }
            // The play flag is captured before release so the next onStart restores it.
            this.playWhenReady = playerEngine.getPlayWhenReady();
            PlayerView playerSurface = this.playerView;
            if (playerSurface == null) {
                Intrinsics.throwUninitializedPropertyAccessException("view");
                throw null;
            }
            // The view is detached from the player before the engine is torn down.
            playerSurface.setPlayer(null);
            playerEngine.release();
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
        Intrinsics.checkNotNullParameter(bundle, "outState");
        ExoPlayer playerEngine = this.player;
        // The live position is used only when a player exists and playerReady is true; otherwise
        // the last value in resumePosition is used.
        bundle.putLong("position", (playerEngine == null || !this.playerReady) ? this.resumePosition : playerEngine.getCurrentPosition());
        ExoPlayer playerEngine2 = this.player;
        // With no player, the value captured in onStop is saved.
        bundle.putBoolean("play", playerEngine2 != null ? playerEngine2.getPlayWhenReady() : this.playWhenReady);
        bundle.putFloat("speed", this.playbackSpeed);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus returns, the same full-screen setting as in onCreate is applied again.
        if (hasFocus) {
            Window window = getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "getWindow(...)");
            UiUtils.setFullScreen(window, true);
        }
    }

    /**
     * The method takes the activity as a parameter. It sets the text, makes the view visible and
     * posts hideHintTask 900 ms later, first removing any earlier post. Calls at 0 ms and 500 ms
     * therefore run the task once, at 1400 ms.
     */
    public static final void showHint(PlayerActivity activity, String text) {
        TextView textView = activity.hintView;
        if (textView != null) {
            textView.setText(text);
            TextView textView2 = activity.hintView;
            if (textView2 != null) {
                textView2.setVisibility(0);
                TextView textView3 = activity.hintView;
                if (textView3 != null) {
                    ActionTask actionTask = activity.hideHintTask;
                    textView3.removeCallbacks(actionTask);
                    TextView textView4 = activity.hintView;
                    if (textView4 != null) {
                        textView4.postDelayed(actionTask, 900L);
                        return;
                    }
                }
            }
        } else {
            // A null hintView is reported as the uninitialized "hint".
            Intrinsics.throwUninitializedPropertyAccessException("hint");
            throw null;
        }
        // This is reached when a later re-read of hintView inside the chain finds null.
        Intrinsics.throwUninitializedPropertyAccessException("hint");
        throw null;
    }
}
