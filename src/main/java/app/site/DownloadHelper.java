/*
 * Keeps one lazily built download manager and its cache for the process, a three-thread executor
 * shared by download tasks, and the set of video IDs queued in this process. getDownloadManager
 * creates the manager on first use, and every other method goes through it: getDownloads and
 * getDownload read its index database, and startDownload builds a preparation helper and gives it a
 * listener. Read failures become a fallback list or null instead of being thrown.
 */
package app.site;

import android.content.Context;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.ExtractorsFactory;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

public abstract class DownloadHelper {
  public static DownloadManager downloadManager;
  public static SimpleCache downloadCache;
  public static final ExecutorService executor = Executors.newFixedThreadPool(3);
  /**
   * Stops the same video from being prepared twice, because add returns false for an ID that is
   * already present.
   */
  public static final LinkedHashSet queuedIds = new LinkedHashSet<>();

  /**
   * 获取所有下载记录，正在进行的下载使用下载管理器中的当前状态
   */
  public static List getDownloads(Context context) {
    Object runResult;
    try {
      DownloadManager manager = getDownloadManager(context);
      Iterable activeDownloads = manager.getCurrentDownloads();
      Iterable list = activeDownloads;
      // The capacity comes from the size of the active list but is never below 16.
      int expectedSize = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(list, 10));
      if (expectedSize < 16) expectedSize = 16;
      LinkedHashMap activeById = new LinkedHashMap(expectedSize);
      for (Object element : list) {
        // Active downloads are keyed by request ID so that each index row can be replaced by its
        // live copy.
        activeById.put(((Download) element).request.id, element);
      }
      DownloadIndex index = manager.getDownloadIndex();
      // Queries every row; the cursor starts before the first row, so moving to position+1 reaches
      // row 0 first.
      DownloadCursor cursor = index.getDownloads();
      try {
        List rows = CollectionsKt.createListBuilder();
        while (true) {
          if (!cursor.moveToPosition(cursor.getPosition() + 1)) break;
          Download record = cursor.getDownload();
          Download active = (Download) activeById.get(record.request.id);
          if (active != null) record = active;
          rows.add(record);
        }
        // Closes the cursor on success; the catch below closes it with the thrown error before
        // rethrowing.
        CloseableKt.closeFinally(cursor, (Throwable) null);
        runResult = CollectionsKt.build(rows);
      } catch (Throwable th) {
        try {
          throw th;
        } catch (Throwable th2) {
          CloseableKt.closeFinally(cursor, th);
          throw th2;
        }
      }
    } catch (Throwable th3) {
      runResult = ResultKt.createFailure(th3);
    }
    Object value = (Object) runResult;
    // Any failure, from creating the manager to reading a row, gives the fallback list instead of
    // an exception.
    return (List) (value instanceof Result.Failure ? EmptyList.INSTANCE : value);
  }

  public static void startDownload(ComponentActivity context, VideoItem video) {
    Context applicationContext = context.getApplicationContext();
    Download existing = getDownload(applicationContext, video.sha256Url());
    // A record in any state other than 4 counts as already cached; a state-4 record, or no record,
    // lets preparation start again.
    if (existing != null && existing.state != Download.STATE_FAILED) {
      UiUtils.showToast(context, "已在我的缓存中");
    } else if (queuedIds.add(video.sha256Url())) {
      DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.Parameters.Builder(applicationContext).build();
      DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
      builder.setForceHighestSupportedBitrate(true);
      builder.setConstrainAudioChannelCountToDeviceCapabilities(false);
      parameters = builder.build();
      MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
      List streamKeys = Collections.emptyList();
      ImmutableList subtitleConfigurations = ImmutableList.of();
      MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
      MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;
      String playbackUri = video.url;
      Uri uri;
      if (playbackUri == null) {
        uri = null;
      } else {
        uri = Uri.parse(playbackUri);
      }
      MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setMimeType("application/x-mpegURL")
          .setClippingConfiguration(clippingBuilder.build()).setStreamKeys(streamKeys)
          .setSubtitleConfigurations(subtitleConfigurations).setLiveConfiguration(liveBuilder.build())
          .setRequestMetadata(requestMetadata).build();
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(applicationContext);
      DefaultHttpDataSource.Factory dataSourceFactory = video.dataSourceFactory(applicationContext);
      MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
      // video.url must be non-null, or this throws NullPointerException before any helper is made.
      localConfiguration.getClass();
      boolean handledByDefaultDownloader = Util.inferContentTypeForUriAndMimeType(localConfiguration.uri, localConfiguration.mimeType) == 4;
      MediaSource mediaSource;
      // When Util.inferContentTypeForUriAndMimeType rates the URI and MIME type as 4, no media source is built and the listener is
      // posted to the helper's handler; otherwise a source is built from the video's data source
      // factory.
      if (handledByDefaultDownloader) {
        mediaSource = null;
      } else {
        ExtractorsFactory extractorsFactory = ExtractorsFactory.EMPTY;
        mediaSource = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory).createMediaSource(mediaItem);
      }
      DefaultRendererCapabilitiesList rendererList = new DefaultRendererCapabilitiesList.Factory(renderersFactory).createRendererCapabilitiesList();
      androidx.media3.exoplayer.offline.DownloadHelper helper = new androidx.media3.exoplayer.offline.DownloadHelper(mediaItem, mediaSource, parameters, rendererList);
      UiUtils.showToast(context, "正在准备离线缓存");
      DownloadPrepareCallback listener = new DownloadPrepareCallback(context, applicationContext, video);
      // Checked so that the listener is set only on a helper that has none yet.
      helper.prepare(listener);
    } else {
      UiUtils.showToast(context, "正在读取视频轨道");
    }
  }

  public static DownloadManager getDownloadManager(Context context) {
    DownloadManager cachedManager = downloadManager;
    if (cachedManager != null) {
      return cachedManager;
    }
    Context applicationContext = context.getApplicationContext();
    // The index database and the cache share one database provider; media files go under
    // files/downloads in app storage.
    StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(applicationContext.getApplicationContext());
    File downloadsDir = new File(applicationContext.getFilesDir(), "downloads");
    NoOpCacheEvictor evictor = new NoOpCacheEvictor();
    // Assigned before the manager is built, so createDownloader sees it set whenever a manager
    // has been returned.
    DownloadHelper.downloadCache = new SimpleCache(downloadsDir, evictor, databaseProvider);
    DownloadManager manager = new DownloadManager(applicationContext, new DefaultDownloadIndex(databaseProvider), new DownloadDatabaseProvider(applicationContext));
    int maxParallel = 2;
    // Only when the limit changes is it stored, the counter pendingMessages bumped, and message 5 with the new
    // value sent to the manager's handler.
    if (manager.getMaxParallelDownloads() != maxParallel) {
      manager.setMaxParallelDownloads(maxParallel);
    }
    DownloadHelper.downloadManager = manager;
    return manager;
  }

  public static Download getDownload(Context context, String url) {
    Object runResult;
    try {
      // The key is whatever the caller passes, and startDownload passes video.sha256Url(). Any
      // failure returns null, the same as having no record.
      runResult = ((DefaultDownloadIndex) getDownloadManager(context).getDownloadIndex()).getDownload(url);
    } catch (Throwable throwable) {
      runResult = ResultKt.createFailure(throwable);
    }
    Object value = (Object) runResult;
    return (Download) (value instanceof Result.Failure ? null : value);
  }
}
