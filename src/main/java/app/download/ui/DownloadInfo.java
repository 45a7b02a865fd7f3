/*
 * Holds the state of one download as a plain mutable record: an integer id plus the downloader
 * library's status and progress objects, each read and replaced through its own getter and setter.
 */
package app.download.ui;

import lib.downloader.DownloadProgress;
import lib.downloader.DownloadStatus;

public class DownloadInfo {

    private int downloadId;
    private DownloadStatus status;
    private DownloadProgress progress;


    public int getDownloadId() {
        return downloadId;
    }

    public DownloadProgress getProgress() {
        return progress;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setProgress(DownloadProgress progress) {
        this.progress = progress;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }
}
