/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader;

/** PREPARING: the item exists but its real url is still being fetched. */
public enum DownloadStatus {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    FAILED,
    UNKNOWN,
    PREPARING
}
