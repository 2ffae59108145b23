/*
 * Static helpers for video playback: parsing string lists from JSON, formatting durations,
 * choosing retry policies and delays for failed loads, checking and normalizing URLs, and building
 * the player intent. Instances are small callback objects whose behaviour depends on type; type 6
 * makes b, k and m throw UnsupportedOperationException.
 */
package app.site;

import E.S_2;

import android.content.Context;
import android.content.Intent;

import g0.G_2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;

import tv.pian.app.PlayerActivity;

public final class VideoHelpers implements e0.C_2, g0.f_2, g0.p_2 {
  public final int type;

  public static final ArrayList parseStringArray(String body) {
    Object parsed;
    try {
      // Null input parses as an empty array, and text that fails to parse is replaced by an empty
      // array below, so the result is never null.
      parsed = new JSONArray(body == null ? "[]" : body);
    } catch (Throwable th) {
      parsed = f1.z_2.h(th);
    }
    if (z1.d_2.a((Object) parsed) != null) {
      parsed = new JSONArray();
    }
    JSONArray array = (JSONArray) parsed;
    int length = array.length();
    // length is never negative, so this is the range 0..length-1; for 0 that is 0..-1, which
    // yields nothing.
    P1.a_2 indices = length <= Integer.MIN_VALUE
        ? P1.c_2.q
        : new P1.c_2(0, length - 1, 1);
    ArrayList urls = new ArrayList();
    Iterator indexIterator = indices.iterator();
    while (((P1.b_2)indexIterator).p) {
      int index = ((P1.b_2)indexIterator).a();
      Object element = (Object) array.opt(index);
      // Only string elements are kept: ["a", 1, "b"] gives [a, b].
      String url = element instanceof String ? (String) element : null;
      if (url != null) {
        urls.add(url);
      }
    }
    return urls;
  }

  public static final String formatDuration(long milliseconds) {
    long totalSeconds = milliseconds / (long)1000;
    long minutes = totalSeconds / 60;
    // Minutes are not wrapped into hours: 125000 ms gives 2:05 and 3725000 ms gives 62:05.
    String formatted = String.format("%d:%02d", minutes, totalSeconds % 60);
    return formatted;
  }

  public static N0.e_2 retryPolicyFor(E.n_2 item, H.p_2 loadInfo) {
    if (loadInfo.o instanceof K.x_2) {
      int responseCode = ((K.x_2)loadInfo.o).q;
      if (responseCode == 403 || responseCode == 404 || responseCode == 410 || responseCode == 416 || responseCode == 500 || responseCode == 503) {
        // Only these status codes can produce a policy, and only when item.a exceeds item.b by
        // more than 1, for example a=5, b=3.
        return item.a - item.b > 1 ? new N0.e_2(2, 60000L) : null;
      }
    }
    return null;
  }

  public static long getRetryDelay(H.p_2 loadInfo) {
    if (!(loadInfo.o instanceof S_2) && !(loadInfo.o instanceof FileNotFoundException) && !(loadInfo.o instanceof K.u_2) && !(loadInfo.o instanceof d0.l_2)) {
      Throwable cause = (IOException) loadInfo.o;
      while (true) {
        if (cause == null) {
          // The delay grows by one second per attempt starting from zero and is capped at 5 s: n=1
          // gives 0, n=3 gives 2000, n=7 gives 5000.
          return Math.min((loadInfo.n - 1) * 1000, 5000);
        }
        // A K.i_2 with code 2008 anywhere in the cause chain ends the walk with the same sentinel
        // returned for the excluded error types.
        if (cause instanceof K.i_2 && ((K.i_2)cause).n == 2008) {
          return -9223372036854775807L;
        }
        cause = cause.getCause();
      }
    }
    return -9223372036854775807L;
  }

  public static boolean isHttpUrl(String url) {
    Object parsed;
    try {
      URI uri = new URI(url);
      boolean safe = uri.getHost() != null && uri.getUserInfo() == null && (S1.k_2.M(uri.getScheme(), "https") || S1.k_2.M(uri.getScheme(), "http"));
      parsed = safe;
    } catch (Throwable th) {
      parsed = f1.z_2.h(th);
    }
    Object value = (Object) parsed;
    Boolean boolValue = value instanceof z1.c_2 ? Boolean.FALSE : (Boolean) value;
    return boolValue.booleanValue();
  }

  public static Intent createPlayerIntent(Context context, VideoItem video) {
    Intent intent = new Intent(context, PlayerActivity.class)
        .putExtra("url", video.url)
        .putExtra("metadata", video.toJson());
    return intent;
  }

  public static String normalizeHttpsOrigin(String url) {
    Object parsed;
    try {
      if (url == null) {
        return null;
      }
      URI uri = new URI(url);
      if (!S1.k_2.M(uri.getScheme(), "https") || uri.getUserInfo() != null) {
        return null;
      }
      String host = uri.getHost();
      if (host == null) {
        return null;
      }
      String lowercaseHost = host.toLowerCase(Locale.ROOT);
      int port = uri.getPort();
      long port2 = port;
      boolean explicitPort = port != -1 && port2 != 443;
      return "https://" + lowercaseHost + (explicitPort ? ":" + uri.getPort() : "");
    } catch (Throwable th) {
      parsed = f1.z_2.h(th);
    }
    Object value = (Object) parsed;
    return value instanceof z1.c_2 ? null : (String) value;
  }

  public VideoHelpers(int type) {
    this.type = type;
  }

  @Override public long a(long j) {
    long j2 = j;
    return j2;
  }

  private final void noOpWithArg(g0.A_2 artist) {
  }

  @Override public void b(g0.A_2 artist) {
    switch (type) {
      case 6:
        throw new UnsupportedOperationException();
    }
  }

  @Override public void e() {
  }

  public int getMinimumRetryCount(int dataType) {
    // Data type 7 gets six retries and every other type gets three.
    return dataType == 7 ? 6 : 3;
  }

  @Override public void j() {
  }

  private final void noOp() {
  }

  @Override public void k() {
    switch (type) {
      case 6:
        throw new UnsupportedOperationException();
    }
  }

  @Override public G_2 m(int j, int j2) {
    switch (type) {
      case 6:
        throw new UnsupportedOperationException();
    }
    return new g0.m_2();
  }
}
