/*
 * Supplies the database opener given to the download manager, and turns download requests into
 * runnable tasks that read through the shared download cache.
 */
package app.site;

import E.K_2;

import android.content.Context;

import home.HomeSupport;

import java.util.concurrent.ExecutorService;

public final class DownloadDatabaseProvider implements X0.b_2 {
  public final Context appContext;

  public DownloadDatabaseProvider(Context appContext) {
    this.appContext = appContext;
  }

  @Override
  public X0.c_2 X(X0.a_2 configuration) {
    Context context = appContext;
    A0.t_2 callback = configuration.c;
    String name = configuration.b;
    // A null or empty name is rejected before any database object is built.
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString());
    }
    return new Y0.g_2(context, name, callback, true, true);
  }

  public o1.l_2 buildDownloadTask(X.n_2 request) {
    String id;
    VideoItem video = HomeSupport.videoFrom(request);
    // A request that carries no video is rejected, because the data source comes from the video.
    if (video == null) {
      throw new IllegalArgumentException("Required value was null.".toString());
    }
    K_2 mediaItem = request.d();
    // DownloadHelper.getDownloadManager sets this before it creates this provider, so it is set
    // once a manager exists.
    L.w_2 cache = DownloadHelper.downloadCache;
    id = request.n;
    L.e_2 queue = new L.e_2();
    queue.o = new K.r_2();
    queue.n = cache;
    A0.l_2 notifier = new A0.l_2(id, 20);
    queue.p = notifier;
    Context context = appContext;
    A0.g_2 fileData = video.dataSourceFactory(context);
    queue.r = fileData;
    ExecutorService executor = DownloadHelper.executor;
    S.a_2 task = new S.a_2(mediaItem, queue, executor);
    return new o1.l_2(task, request);
  }
}
