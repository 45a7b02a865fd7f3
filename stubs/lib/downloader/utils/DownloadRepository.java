/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader.utils;

import lib.downloader.core.DownloaderComponents;
import lib.downloader.model.DownloadItem;

import java.util.List;

/** Reads the stored download items. */
public final class DownloadRepository {
    private DownloadRepository() {
    }

    public static DownloadItem getDownload(int downloadId) {
        return DownloaderComponents.getInstance().getDbHelper().find(downloadId);
    }

    public static DownloadItem findDownload(String videoId, String formatId) {
        return DownloaderComponents.getInstance().getDbHelper().find(videoId, formatId);
    }

    public static List<DownloadItem> findAll() {
        return DownloaderComponents.getInstance().getDbHelper().getAll();
    }

}
