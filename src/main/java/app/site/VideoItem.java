/*
 * Value object for one video: its URL plus title, poster and referer. It derives a key from the
 * SHA-256 of the URL, builds a request configuration whose only header is the Referer, and writes
 * the descriptive fields to JSON. Equality and hashing use all four fields.
 */
package app.site;

import android.content.Context;
import android.webkit.WebSettings;

import androidx.media3.datasource.DefaultHttpDataSource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class VideoItem {
    public final String url;
    public final String title;
    public final String poster;
    public final String referer;

    public VideoItem(String url, String title, String poster, String referer) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.title = title;
        this.poster = poster;
        this.referer = referer;
    }

    public final String sha256Url() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The URL is encoded with Charsets.UTF_8 before hashing, so the same text always yields the
            // same key.
            byte[] bytes = url.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] hash = digest.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
            StringBuilder builder = new StringBuilder();
            ((Appendable) builder).append((CharSequence) "");
            int count = 0;
            for (byte b : hash) {
                if (++count > 1) {
                    ((Appendable) builder).append((CharSequence) "");
                }
                ((Appendable) builder)
                        .append((CharSequence) String.format("%02x",
                        Arrays.copyOf(new Object[]{Byte.valueOf(Byte.valueOf(b).byteValue())}, 1)));
            }
            ((Appendable) builder).append((CharSequence) "");
            String hex = builder.toString();
            Intrinsics.checkNotNullExpressionValue(hex, "toString(...)");
            return hex;
        } catch (Throwable error) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    public final DefaultHttpDataSource.Factory dataSourceFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        // The platform's default WebView user agent with a fixed app suffix appended.
        factory.setUserAgent(WebSettings.getDefaultUserAgent(context) + " PianTVApp/1.0.0");
        String referer = this.referer;
        Map map = MapsKt.mapOf(new Pair("Referer", referer));
        // Under the lock on the header store, requestPropertiesSnapshot is cleared and all existing headers are replaced,
        // so Referer is the only header left.
        factory.setDefaultRequestProperties(map);
        return factory;
    }

    public final String toJson() {
        try {
            // The URL is left out of the JSON; only title, poster and referer are written.
            String json = new JSONObject().put("title", title).put("poster", poster).put("referer", referer).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            return json;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoItem)) {
            return false;
        }
        VideoItem other = (VideoItem) o;
        String otherUrl = other.url;
        if (!Intrinsics.areEqual(this.url, otherUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(poster, other.poster)) {
            return false;
        }
        if (!Intrinsics.areEqual(referer, other.referer)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int h = ((url.hashCode() * 31 + Objects.hashCode(title)) * 31 + Objects.hashCode(poster)) * 31;
        return Objects.hashCode(referer) + h;
    }

    @Override
    public final String toString() {
        return "Video(url=" + url + ", title=" + title + ", poster=" + poster + ", referer=" + referer + ")";
    }

    /**
     * The unchecked cast lets a checked throwable leave without a throws clause; the
     * RuntimeException return type only lets callers write throw, since the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
