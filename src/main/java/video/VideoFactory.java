/*
 * Builds VideoItems from what the app receives: the page's four strings, the player intent's
 * url and metadata extras (metadata is VideoItem.toJson()), and a download request, whose uri is
 * the video URL and whose data is the same JSON in UTF-8. Input that does not give a video, such
 * as a URL that is not http(s) or metadata that is not JSON, gives null.
 */
package video;

import androidx.media3.exoplayer.offline.DownloadRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.site.VideoHelpers;
import app.site.VideoItem;

public final class VideoFactory {
    public static VideoItem createVideo(String url, String title, String poster, String referer) {
        if (url == null || !VideoHelpers.isHttpUrl(url)) {
            return null;
        }
        // Missing strings become empty ones.
        return new VideoItem(url, title == null ? "" : title, poster == null ? "" : poster, referer == null ? "" : referer);
    }

    public static VideoItem parseVideo(String url, String metadataJson) {
        JSONObject metadata;
        try {
            metadata = new JSONObject(metadataJson);
        } catch (Exception e) {
            return null;
        }
        return createVideo(url, metadata.optString("title"), metadata.optString("poster"), metadata.optString("referer"));
    }

    public static VideoItem getVideo(DownloadRequest request) {
        return parseVideo(request.uri.toString(), new String(request.data, StandardCharsets.UTF_8));
    }
}
