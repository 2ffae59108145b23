/*
 * Tells the downloads list which rows stay the same download (the same contentId) and which of
 * them need rebinding (any field of the entry changed).
 */
package app.site;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadEntryDiffCallback extends DiffUtil.ItemCallback<DownloadEntry> {
    @Override
    public final boolean areItemsTheSame(DownloadEntry oldItem, DownloadEntry newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem.contentId, newItem.contentId);
    }

    @Override
    public final boolean areContentsTheSame(DownloadEntry oldItem, DownloadEntry newItem) {
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return oldItem.equals(newItem);
    }
}
