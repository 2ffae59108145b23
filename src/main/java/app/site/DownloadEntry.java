/*
 * Immutable snapshot of one download as the downloads list shows it: id, video, state code,
 * percent and size in bytes.
 */
package app.site;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadEntry {
    public final String contentId;
    public final VideoItem video;
    public final int state;
    public final int percent;
    public final long size;

    public DownloadEntry(String id, VideoItem video, int state, int percent, long size) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.contentId = id;
        this.video = video;
        this.state = state;
        this.percent = percent;
        this.size = size;
    }

    /**
     * All five fields must match, so a change in state or percent makes an entry unequal to its
     * previous snapshot.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadEntry)) {
            return false;
        }
        DownloadEntry other = (DownloadEntry) o;
        String otherId = other.contentId;
        if (!Intrinsics.areEqual(this.contentId, otherId)) {
            return false;
        }
        if (!Intrinsics.areEqual(video, other.video)) {
            return false;
        }
        if (state != other.state) {
            return false;
        }
        if (percent != other.percent) {
            return false;
        }
        return size == other.size;
    }

    @Override
    public final int hashCode() {
        int idHash = contentId.hashCode() * 31;
        int mixed = (((video.hashCode() + idHash) * 31 + state) * 31 + percent) * 31;
        long size = this.size;
        // The long size is folded into an int by xoring its high and low halves, as Long.hashCode
        // does, after id, video, state and percent are combined with factor 31.
        return mixed + (int) (size ^ size >>> 32);
    }

    @Override
    public final String toString() {
        return "Entry(id=" + contentId + ", video=" + video + ", state=" + state + ", percent=" + percent + ", size=" + size + ")";
    }
}
