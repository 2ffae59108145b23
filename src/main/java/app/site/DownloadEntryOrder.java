/*
 * The order of the downloads list: by video title, so that rows keep their places while their
 * state and percent change.
 */
package app.site;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DownloadEntryOrder implements Comparator<DownloadEntry> {
    @Override
    public final int compare(DownloadEntry a, DownloadEntry b) {
        return ComparisonsKt.compareValues(a.video.title, b.video.title);
    }
}
