/*
 * Value object for one video: its URL plus title, poster and referer. It derives a key from the
 * SHA-256 of the URL, builds a request configuration whose only header is the Referer, and writes
 * the descriptive fields to JSON. Equality and hashing use all four fields.
 */
package app.site;

import android.content.Context;
import android.webkit.WebSettings;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class VideoItem {
    public final String url;
    public final String title;
    public final String poster;
    public final String referer;

    public VideoItem(String url, String title, String poster, String referer) {
        L1.h_2.e(url, "url");
        this.url = url;
        this.title = title;
        this.poster = poster;
        this.referer = referer;
    }

    public final String sha256Url() {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            // The URL is encoded with S1.a_2.a before hashing, so the same text always yields the
            // same key.
            byte[] bytes = url.getBytes(S1.a_2.a);
            L1.h_2.d(bytes, "getBytes(...)");
            byte[] hash = instance.digest(bytes);
            L1.h_2.d(hash, "digest(...)");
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
            String s = builder.toString();
            L1.h_2.d(s, "toString(...)");
            return s;
        } catch (Throwable error) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    public final A0.g_2 createRequest(Context context) {
        L1.h_2.e(context, "context");
        A0.g_2 config = new A0.g_2(2, false);
        // The platform's default WebView user agent with a fixed app suffix appended.
        config.q = WebSettings.getDefaultUserAgent(context) + " PianTVApp/1.0.0";
        String referer = this.referer;
        Map map = o1.f_2.t(new z1.b_2("Referer", referer));
        o1.c_2 headers = (o1.c_2) config.p;
        // Under the lock on the header store, p is cleared and all existing headers are replaced,
        // so Referer is the only header left.
        synchronized (headers) {
            headers.p = null;
            ((HashMap) headers.o).clear();
            ((HashMap) headers.o).putAll(map);
        }
        return config;
    }

    public final String toJson() {
        try {
            // The URL is left out of the JSON; only title, poster and referer are written.
            String json = new JSONObject().put("title", title).put("poster", poster).put("referer", referer).toString();
            L1.h_2.d(json, "toString(...)");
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
        if (!L1.h_2.a(this.url, otherUrl)) {
            return false;
        }
        if (!L1.h_2.a(title, other.title)) {
            return false;
        }
        if (!L1.h_2.a(poster, other.poster)) {
            return false;
        }
        if (!L1.h_2.a(referer, other.referer)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int h = B.a_2.h(B.a_2.h(url.hashCode() * 31, 31, title), 31, poster);
        return referer.hashCode() + h;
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
