/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader;

import android.content.Context;

import lib.downloader.core.DbHelper;
import lib.downloader.core.DownloaderComponents;
import lib.downloader.model.DownloadItem;
import lib.downloader.request.DownloadRequest;
import lib.downloader.request.DownloadRequestBuilder;

/** The downloader's entry points. */
public final class Downloader {
    private Downloader() {
    }

    public static void initialize(Context context, DownloaderConfig config) {
        DownloaderComponents.getInstance().init(context, config);
    }

    public static void initialize(Context context) {
        initialize(context, DownloaderConfig.newBuilder().build());
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stores a download of this video and format before its url is known; its id is that of the
     * file it goes to, and createRequest starts it once the url has come.
     */
    public static DownloadItem addDownload(String videoId, String formatId, String dirPath, String fileName,
                                           String thumbUrl, int duration, String channelId, String channelTitle,
                                           String videoTitle) {
        DbHelper db = DownloaderComponents.getInstance().getDbHelper();
        int id = DownloadRequest.idOf(dirPath, fileName);
        DownloadItem item = db.find(id);
        if (item == null) {
            item = new DownloadItem();
            item.setId(id);
            item.setUrl("");
        }
        item.setVideoId(videoId);
        item.setFormatId(formatId);
        item.setDirPath(dirPath);
        item.setFileName(fileName);
        item.setThumbUrl(thumbUrl);
        item.setDuration(duration);
        item.setChannelId(channelId);
        item.setChannelName(channelTitle);
        item.setTitle(videoTitle);
        item.setLastModifiedAt(System.currentTimeMillis());
        db.insert(item);
        return item;
    }

    /** The request for the stored download of this video and format, now with its url; null if none is stored. */
    public static DownloadRequestBuilder createRequest(String url, String videoId, String formatId) {
        DbHelper db = DownloaderComponents.getInstance().getDbHelper();
        DownloadItem item = db.find(videoId, formatId);
        if (item == null) return null;
        item.setUrl(url);
        db.update(item);
        return new DownloadRequestBuilder(url, item.getDirPath(), item.getFileName());
    }

    public static void pause(int downloadId) {
        DownloadRequest request = DownloadRequest.get(downloadId);
        if (request != null) request.stop(DownloadStatus.PAUSED);
    }

    /** Goes on with a paused download; false when this run of the app has no such download. */
    public static boolean resume(int downloadId) {
        DownloadRequest request = DownloadRequest.get(downloadId);
        if (request == null || request.getStatus() != DownloadStatus.PAUSED) return false;
        request.queue();
        return true;
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.get(downloadId);
        if (request != null) request.stop(DownloadStatus.CANCELLED);
    }

    /** The status of a download started in this run of the app, else UNKNOWN. */
    public static DownloadStatus getStatus(int downloadId) {
        DownloadRequest request = DownloadRequest.get(downloadId);
        return request == null ? DownloadStatus.UNKNOWN : request.getStatus();
    }
}
