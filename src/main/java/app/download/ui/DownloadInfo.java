package app.download.ui;

import c.l.k_2;
import c.l.m;

/**
 * Plain holder for one download; id is 0 and status and progress are null until set.
 */
public class DownloadInfo {

    private int downloadId;
    private m status;
    private k_2 progress;


    public int getDownloadId() {
        return downloadId;
    }

    public k_2 getProgress() {
        return progress;
    }

    public m getStatus() {
        return status;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setProgress(k_2 progress) {
        this.progress = progress;
    }

    public void setStatus(m status) {
        this.status = status;
    }
}
