/*
 * Wraps an ExoTrackSelection and reports a given TrackGroup as its group, while selection
 * decisions, exclusions and lifecycle calls are passed straight to the wrapped selection. Format
 * lookups combine the two: the wrapped selection supplies indices into a track group, and those
 * indices are resolved against the held TrackGroup. The two groups must therefore agree on track
 * order and count. Equality and hashing cover both the wrapped selection and the group.
 */
package app.media;

import java.util.List;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

public final class ForwardingTrackSelection implements ExoTrackSelection {
    public final ExoTrackSelection trackSelection;
    public final TrackGroup trackGroup;

    public ForwardingTrackSelection(ExoTrackSelection trackSelection, TrackGroup trackGroup) {
        this.trackSelection = trackSelection;
        this.trackGroup = trackGroup;
    }

    @Override
    public final int evaluateQueueSize(long positionUs, List queue) {
        return this.trackSelection.evaluateQueueSize(positionUs, queue);
    }

    @Override
    public final int getSelectedIndex() {
        return this.trackSelection.getSelectedIndex();
    }

    @Override
    public final TrackGroup getTrackGroup() {
        // Returns the held group rather than the wrapped selection's own group, which is what lets
        // this wrapper swap the group it reports.
        return this.trackGroup;
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady) {
        this.trackSelection.onPlayWhenReadyChanged(playWhenReady);
    }

    @Override
    public final Format getSelectedFormat() {
        // The wrapped selection's selected index in its group is looked up in the held group. For
        // example, an index of 2 yields trackGroup.getFormat(2), whatever format sits at position
        // 2 of the wrapped selection's group.
        return this.trackGroup.getFormat(this.trackSelection.getSelectedIndexInTrackGroup());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForwardingTrackSelection)) {
            return false;
        }
        ForwardingTrackSelection other = (ForwardingTrackSelection) obj;
        // Two wrappers are equal only when both the wrapped selections and the held groups are
        // equal, matching the fields hashCode uses.
        return this.trackSelection.equals(other.trackSelection) && this.trackGroup.equals(other.trackGroup);
    }

    @Override
    public final boolean isTrackExcluded(int index, long nowMs) {
        return this.trackSelection.isTrackExcluded(index, nowMs);
    }

    @Override
    public final int getSelectionReason() {
        return this.trackSelection.getSelectionReason();
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return this.trackSelection.getSelectedIndexInTrackGroup();
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier hash seeded with 17 (17 * 31 = 527). The group hash is folded in
        // first and then the selection hash, so equal wrappers hash equally.
        return ((this.trackGroup.hashCode() + 527) * 31) + this.trackSelection.hashCode();
    }

    @Override
    public final Format getFormat(int index) {
        // The index is a position within the selection. The wrapped selection first maps it to a
        // track group index, which is then resolved in the held group.
        return this.trackGroup.getFormat(this.trackSelection.getIndexInTrackGroup(index));
    }

    @Override
    public final boolean excludeTrack(int index, long durationMs) {
        return this.trackSelection.excludeTrack(index, durationMs);
    }

    @Override
    public final int length() {
        return this.trackSelection.length();
    }

    @Override
    public final void updateSelectedTrack(long positionUs, long bufferedDurationUs, long availableDurationUs, List queue, MediaChunkIterator[] cursors) {
        this.trackSelection.updateSelectedTrack(positionUs, bufferedDurationUs, availableDurationUs, queue, cursors);
    }

    @Override
    public final void enable() {
        this.trackSelection.enable();
    }

    @Override
    public final void disable() {
        this.trackSelection.disable();
    }

    @Override
    public final void onDiscontinuity() {
        this.trackSelection.onDiscontinuity();
    }

    @Override
    public final void onPlaybackSpeed(float speed) {
        this.trackSelection.onPlaybackSpeed(speed);
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return this.trackSelection.getIndexInTrackGroup(index);
    }

    @Override
    public final Object getSelectionData() {
        return this.trackSelection.getSelectionData();
    }

    @Override
    public final void onRebuffer() {
        this.trackSelection.onRebuffer();
    }

    @Override
    public final boolean shouldCancelChunkLoad(long positionUs, Chunk chunk, List queue) {
        return this.trackSelection.shouldCancelChunkLoad(positionUs, chunk, queue);
    }

    @Override
    public final int indexOf(int indexInTrackGroup) {
        return this.trackSelection.indexOf(indexInTrackGroup);
    }

    @Override
    public final int getType() {
        return this.trackSelection.getType();
    }

    @Override
    public final int indexOf(Format format) {
        return this.trackSelection.indexOf(format);
    }
}
