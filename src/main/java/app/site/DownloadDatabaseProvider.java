/*
 * Supplies the database opener given to the download manager, and turns download requests into
 * runnable tasks that read through the shared download cache.
 */
package app.site;

import actions.ActionAdapter;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.hls.offline.HlsDownloader;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloaderFactory;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import java.util.concurrent.ExecutorService;

import video.VideoFactory;

public final class DownloadDatabaseProvider implements SupportSQLiteOpenHelper.Factory, DownloaderFactory {
  public final Context appContext;

  public DownloadDatabaseProvider(Context appContext) {
    this.appContext = appContext;
  }

  @Override
  public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
    Context context = appContext;
    SupportSQLiteOpenHelper.Callback callback = configuration.callback;
    String name = configuration.name;
    // A null or empty name is rejected before any database object is built.
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString());
    }
    return new FrameworkSQLiteOpenHelper(context, name, callback, true, true);
  }

  @Override
  public DownloadTask createDownloader(DownloadRequest request) {
    String id;
    VideoItem video = VideoFactory.getVideo(request);
    // A request that carries no video is rejected, because the data source comes from the video.
    if (video == null) {
      throw new IllegalArgumentException("Required value was null.".toString());
    }
    MediaItem mediaItem = request.toMediaItem();
    // DownloadHelper.getDownloadManager sets this before it creates this provider, so it is set
    // once a manager exists.
    SimpleCache cache = DownloadHelper.downloadCache;
    id = request.id;
    CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory();
    dataSourceFactory.setCache(cache);
    ActionAdapter cacheKeyFactory = new ActionAdapter(id, 20);
    dataSourceFactory.setCacheKeyFactory(cacheKeyFactory);
    Context context = appContext;
    DefaultHttpDataSource.Factory upstreamFactory = video.dataSourceFactory(context);
    dataSourceFactory.setUpstreamDataSourceFactory(upstreamFactory);
    ExecutorService executor = DownloadHelper.executor;
    HlsDownloader downloader = new HlsDownloader(mediaItem, dataSourceFactory, executor);
    return new DownloadTask(downloader, request);
  }
}
