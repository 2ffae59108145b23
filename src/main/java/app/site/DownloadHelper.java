/*
 * Keeps one lazily built download manager and its cache for the process, a three-thread executor
 * shared by download tasks, and the set of video IDs queued in this process. getDownloadManager
 * creates the manager on first use, and every other method goes through it: getDownloads and
 * getDownload read its index database, and startDownload builds a preparation task and gives it a
 * listener. Read failures become a fallback list or null instead of being thrown.
 */
package app.site;

import E.F_2;
import E.G_2;
import E.H_2;
import E.K_2;
import E.N_2;

import H.J_2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import u1.a0_2;

public abstract class DownloadHelper {
  public static X.k_2 downloadManager;
  public static L.w_2 downloadCache;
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
      X.k_2 manager = getDownloadManager(context);
      Iterable activeDownloads = manager.m;
      Iterable list = activeDownloads;
      // The capacity comes from the size of the active list but is never below 16.
      int expectedSize = o1.f_2.s(A1.h_2.M(list));
      if (expectedSize < 16) expectedSize = 16;
      LinkedHashMap activeById = new LinkedHashMap(expectedSize);
      for (Object element : list) {
        // Active downloads are keyed by request ID so that each index row can be replaced by its
        // live copy.
        activeById.put(((X.c_2) element).a.n, element);
      }
      X.x_2 database = manager.b;
      X.b_2 index = (X.b_2) database;
      index.b();
      // Queries every row; the cursor starts before the first row, so moving to position+1 reaches
      // row 0 first.
      Cursor rawCursor = index.c(X.b_2.g(new int[0]), null);
      X.a_2 cursor = new X.a_2(rawCursor);
      try {
        Cursor raw = cursor.n;
        B1.b_2 builder = new B1.b_2();
        while (true) {
          if (!raw.moveToPosition(raw.getPosition() + 1)) break;
          X.c_2 record = X.b_2.e(raw);
          X.c_2 active = (X.c_2) activeById.get(record.a.n);
          if (active != null) record = active;
          builder.add(record);
        }
        // Closes the cursor on success; the catch below closes it with the thrown error before
        // rethrowing.
        android.support.v4.media.session.b_2.h(cursor, (Throwable) null);
        runResult = f1.z_2.b(builder);
      } catch (Throwable th) {
        try {
          throw th;
        } catch (Throwable th2) {
          android.support.v4.media.session.b_2.h(cursor, th);
          throw th2;
        }
      }
    } catch (Throwable th3) {
      runResult = f1.z_2.h(th3);
    }
    Object value = (Object) runResult;
    // Any failure, from creating the manager to reading a row, gives the fallback list instead of
    // an exception.
    return (List) (value instanceof z1.c_2 ? A1.n_2.n : value);
  }

  public static void startDownload(androidx.activity.l_2 context, VideoItem video) {
    Context applicationContext = context.getApplicationContext();
    X.c_2 existing = getDownload(applicationContext, video.sha256Url());
    // A record in any state other than 4 counts as already cached; a state-4 record, or no record,
    // lets preparation start again.
    if (existing != null && existing.b != 4) {
      UiUtils.showToast(context, "已在我的缓存中");
    } else if (queuedIds.add(video.sha256Url())) {
      c0.j_2 parameters = new c0.i_2(applicationContext).d();
      c0.i_2 copy2 = new c0.i_2(parameters);
      copy2.z = true;
      copy2.M = false;
      parameters = new c0.j_2(copy2);
      c0.i_2 copy3 = new c0.i_2(parameters);
      copy3.z = true;
      parameters = new c0.j_2(copy3);
      E.z_2 mediaSourceFactory = new E.z_2();
      E.C_2 drmSessionManager = new E.C_2();
      List parameterList = Collections.emptyList();
      a0_2 trackSelectionParameters = a0_2.r;
      E.E_2 loadControl = new E.E_2();
      H_2 loadErrorHandlingPolicy = H_2.a;
      String playbackUri = video.url;
      Uri uri;
      if (playbackUri == null) {
        uri = null;
      } else {
        uri = Uri.parse(playbackUri);
      }
      H.b_2.j((drmSessionManager.e == null) || ((UUID)drmSessionManager.d != null));
      G_2 localConfiguration = null;
      if (uri != null) {
        localConfiguration = new G_2(uri, "application/x-mpegURL", (UUID)drmSessionManager.d != null ? new E.D_2(drmSessionManager) : null, parameterList, null, trackSelectionParameters, null, -9223372036854775807L);
      }
      K_2 mediaItem = new K_2("", new E.B_2(mediaSourceFactory), localConfiguration, new F_2(loadControl), N_2.H_3, loadErrorHandlingPolicy);
      N.n_2 renderersFactory = new N.n_2(applicationContext);
      A0.g_2 dataSourceFactory = video.dataSourceFactory(applicationContext);
      // video.url must be non-null, or this throws NullPointerException before any task is made.
      localConfiguration.getClass();
      boolean handledByDefaultDownloader = J_2.H(localConfiguration.a, localConfiguration.b) == 4;
      Z.a_2 mediaSource;
      // When J_2.H rates the URI and MIME type as 4, no media source is built and the listener is
      // posted to the task's handler; otherwise a source is built from the video's data source
      // factory.
      if (handledByDefaultDownloader) {
        mediaSource = null;
      } else {
        O.e_2 extractorsFactory = g0.q_2.m;
        mediaSource = new Z.p_2(dataSourceFactory, extractorsFactory).f(mediaItem);
      }
      N.f_2[] renderers = renderersFactory.a(J_2.o(null), new B0.i_2(10), new B0.i_2(11), new A0.q_2(5), new A0.q_2(6));
      E.g_2 rendererList = new E.g_2();
      rendererList.n = (N.f_2[]) Arrays.copyOf(renderers, renderers.length);
      for (int index = 0; index < renderers.length; index++) {
        N.f_2 renderer = ((N.f_2[]) rendererList.n)[index];
        // Each renderer gets its position in the list as its index.
        renderer.r = index;
        renderer.s = O.l_2.d;
        renderer.t = H.B_2.a;
      }
      X.g_2 task = new X.g_2(mediaItem, mediaSource, parameters, rendererList);
      UiUtils.showToast(context, "正在准备离线缓存");
      o1.r_2 listener = new o1.r_2(context, applicationContext, video);
      // Checked so that the listener is set only on a task that has none yet.
      H.b_2.j(task.h == null);
      task.h = listener;
      if (mediaSource != null) {
        task.i = new X.f_2(mediaSource, task);
      } else {
        task.f.post(new H.q_2(task, 10, listener));
      }
    } else {
      UiUtils.showToast(context, "正在读取视频轨道");
    }
  }

  public static X.k_2 getDownloadManager(Context context) {
    X.k_2 cachedManager = downloadManager;
    if (cachedManager != null) {
      return cachedManager;
    }
    Context applicationContext = context.getApplicationContext();
    // The index database and the cache share one database provider; media files go under
    // files/downloads in app storage.
    J.c_2 databaseProvider = new J.c_2(applicationContext.getApplicationContext(), "exoplayer_internal.db", null, 1);
    File downloadsDir = new File(applicationContext.getFilesDir(), "downloads");
    L.t_2 lowestFreeSpace = new L.t_2();
    // Assigned before the manager is built, so buildDownloadTask sees it set whenever a manager
    // has been returned.
    DownloadHelper.downloadCache = new L.w_2(downloadsDir, lowestFreeSpace, databaseProvider);
    X.k_2 downloadManager2 = new X.k_2(applicationContext, new X.b_2(databaseProvider), new DownloadDatabaseProvider(applicationContext));
    int maxParallel = 2;
    // Only when the limit changes is it stored, the counter f bumped, and message 5 with the new
    // value sent to the manager's handler.
    if (downloadManager2.j != maxParallel) {
      downloadManager2.j = maxParallel;
      downloadManager2.f++;
      downloadManager2.c.obtainMessage(5, maxParallel, 0).sendToTarget();
    }
    DownloadHelper.downloadManager = downloadManager2;
    return downloadManager2;
  }

  public static X.c_2 getDownload(Context context, String url) {
    Object runResult;
    try {
      // The key is whatever the caller passes, and startDownload passes video.sha256Url(). Any
      // failure returns null, the same as having no record.
      runResult = ((X.b_2) getDownloadManager(context).b).d(url);
    } catch (Throwable throwable) {
      runResult = f1.z_2.h(throwable);
    }
    Object value = (Object) runResult;
    return (X.c_2) (value instanceof z1.c_2 ? null : value);
  }
}
