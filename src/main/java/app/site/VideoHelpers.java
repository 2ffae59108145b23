/*
 * Static helpers for video playback: parsing string lists from JSON, formatting durations,
 * choosing retry policies and delays for failed loads, checking and normalizing URLs, and building
 * the player intent. Instances are small callback objects whose behaviour depends on type; type 6
 * makes seekMap, endTracks and track throw UnsupportedOperationException.
 */
package app.site;

import android.content.Context;
import android.content.Intent;

import androidx.media3.common.ParserException;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.extractor.DiscardingTrackOutput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import org.json.JSONArray;

import tv.pian.app.PlayerActivity;

public final class VideoHelpers implements ExtractorOutput {
  public final int type;

  public static final ArrayList parseStringArray(String body) {
    Object parsed;
    try {
      // Null input parses as an empty array, and text that fails to parse is replaced by an empty
      // array below, so the result is never null.
      parsed = new JSONArray(body == null ? "[]" : body);
    } catch (Throwable th) {
      parsed = ResultKt.createFailure(th);
    }
    if (parsed instanceof Result.Failure) {
      parsed = new JSONArray();
    }
    JSONArray array = (JSONArray) parsed;
    int length = array.length();
    // length is never negative, so this is the range 0..length-1; for 0 that is 0..-1, which
    // yields nothing.
    IntProgression indices = length <= Integer.MIN_VALUE
        ? IntRange.Companion.getEMPTY()
        : new IntRange(0, length - 1);
    ArrayList urls = new ArrayList();
    Iterator indexIterator = indices.iterator();
    while (((IntProgressionIterator)indexIterator).hasNext()) {
      int index = ((IntProgressionIterator)indexIterator).nextInt();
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

  public static LoadErrorHandlingPolicy.FallbackSelection getFallbackSelectionFor(LoadErrorHandlingPolicy.FallbackOptions fallbackOptions, LoadErrorHandlingPolicy.LoadErrorInfo loadInfo) {
    if (loadInfo.exception instanceof HttpDataSource.InvalidResponseCodeException) {
      int responseCode = ((HttpDataSource.InvalidResponseCodeException)loadInfo.exception).responseCode;
      if (responseCode == 403 || responseCode == 404 || responseCode == 410 || responseCode == 416 || responseCode == 500 || responseCode == 503) {
        // Only these status codes can produce a policy, and only when fallbackOptions.numberOfTracks exceeds fallbackOptions.numberOfExcludedTracks by
        // more than 1, for example numberOfTracks=5, numberOfExcludedTracks=3.
        return fallbackOptions.numberOfTracks - fallbackOptions.numberOfExcludedTracks > 1 ? new LoadErrorHandlingPolicy.FallbackSelection(2, 60000L) : null;
      }
    }
    return null;
  }

  public static long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadInfo) {
    if (!(loadInfo.exception instanceof ParserException) && !(loadInfo.exception instanceof FileNotFoundException) && !(loadInfo.exception instanceof HttpDataSource.CleartextNotPermittedException) && !(loadInfo.exception instanceof Loader.UnexpectedLoaderException)) {
      Throwable cause = (IOException) loadInfo.exception;
      while (true) {
        if (cause == null) {
          // The delay grows by one second per attempt starting from zero and is capped at 5 s: n=1
          // gives 0, n=3 gives 2000, n=7 gives 5000.
          return Math.min((loadInfo.errorCount - 1) * 1000, 5000);
        }
        // A DataSourceException with reason 2008 anywhere in the cause chain ends the walk with the same sentinel
        // returned for the excluded error types.
        if (cause instanceof DataSourceException && ((DataSourceException)cause).reason == 2008) {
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
      boolean safe = uri.getHost() != null && uri.getUserInfo() == null && (StringsKt.equals(uri.getScheme(), "https", true) || StringsKt.equals(uri.getScheme(), "http", true));
      parsed = safe;
    } catch (Throwable th) {
      parsed = ResultKt.createFailure(th);
    }
    Object value = (Object) parsed;
    Boolean boolValue = value instanceof Result.Failure ? Boolean.FALSE : (Boolean) value;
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
      if (!StringsKt.equals(uri.getScheme(), "https", true) || uri.getUserInfo() != null) {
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
      parsed = ResultKt.createFailure(th);
    }
    Object value = (Object) parsed;
    return value instanceof Result.Failure ? null : (String) value;
  }

  public VideoHelpers(int type) {
    this.type = type;
  }

  public long a(long j) {
    long j2 = j;
    return j2;
  }

  private final void noOpWithArg(SeekMap seekMap) {
  }

  @Override public void seekMap(SeekMap seekMap) {
    switch (type) {
      case 6:
        throw new UnsupportedOperationException();
    }
  }

  public void e() {
  }

  public int getMinimumRetryCount(int dataType) {
    // Data type 7 gets six retries and every other type gets three.
    return dataType == 7 ? 6 : 3;
  }

  public void j() {
  }

  private final void noOp() {
  }

  @Override public void endTracks() {
    switch (type) {
      case 6:
        throw new UnsupportedOperationException();
    }
  }

  @Override public TrackOutput track(int id, int trackType) {
    switch (type) {
      case 6:
        throw new UnsupportedOperationException();
    }
    return new DiscardingTrackOutput();
  }
}
