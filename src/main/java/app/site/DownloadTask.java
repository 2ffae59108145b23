/*
 * The downloader that DownloadDatabaseProvider hands to the download manager: the HLS downloader
 * built for one request, kept together with that request. Every call goes to the HLS downloader.
 */
package app.site;

import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.Downloader;

import java.io.IOException;

public final class DownloadTask implements Downloader {
    public final Downloader downloader;
    public final DownloadRequest request;

    public DownloadTask(Downloader downloader, DownloadRequest request) {
        this.downloader = downloader;
        this.request = request;
    }

    @Override
    public final void download(Downloader.ProgressListener progressListener) throws IOException, InterruptedException {
        downloader.download(progressListener);
    }

    @Override
    public final void cancel() {
        downloader.cancel();
    }

    @Override
    public final void remove() {
        downloader.remove();
    }
}
