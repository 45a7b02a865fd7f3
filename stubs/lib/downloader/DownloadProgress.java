/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader;

/** Bytes written so far, and the whole size (0 while unknown). */
public class DownloadProgress {
    public long currentBytes;
    public long totalBytes;

    public DownloadProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "DownloadProgress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + '}';
    }
}
