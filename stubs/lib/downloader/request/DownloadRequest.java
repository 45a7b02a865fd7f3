/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader.request;

import lib.downloader.CancelListener;
import lib.downloader.DownloadError;
import lib.downloader.DownloadListener;
import lib.downloader.DownloadProgress;
import lib.downloader.DownloadStatus;
import lib.downloader.PauseListener;
import lib.downloader.ProgressListener;
import lib.downloader.StartOrResumeListener;
import lib.downloader.core.DbHelper;
import lib.downloader.core.DownloaderComponents;
import lib.downloader.model.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download. It writes to "fileName.temp" and renames it when done; a paused or restarted
 * download goes on from the bytes already in the temp file with a Range request.
 */
public class DownloadRequest {
    /** The requests started and not yet finished, failed or cancelled, by id. */
    static final Map<Integer, DownloadRequest> ACTIVE = new ConcurrentHashMap<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private volatile DownloadStatus status = DownloadStatus.UNKNOWN;
    private StartOrResumeListener onStartOrResumeListener;
    private ProgressListener onProgressListener;
    private PauseListener onPauseListener;
    private CancelListener onCancelListener;
    private DownloadListener downloadListener;
    private Future<?> future;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        downloadId = idOf(dirPath, fileName);
    }

    /** The id of the download to this folder and file; never 0. */
    public static int idOf(String dirPath, String fileName) {
        int id = new File(dirPath, fileName).getAbsolutePath().hashCode() & 0x7fffffff;
        return id == 0 ? 1 : id;
    }

    public static DownloadRequest get(int downloadId) {
        return ACTIVE.get(downloadId);
    }

    public DownloadRequest setOnStartOrResumeListener(StartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(ProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(PauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(CancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /** Queues the download (stopping one already running to the same file) and returns its id. */
    public int start(DownloadListener listener) {
        downloadListener = listener;
        DownloadRequest old = ACTIVE.get(downloadId);
        if (old != null && old != this) {
            // the same file is already being fetched: that transfer goes on with these listeners
            old.onStartOrResumeListener = onStartOrResumeListener;
            old.onProgressListener = onProgressListener;
            old.onPauseListener = onPauseListener;
            old.onCancelListener = onCancelListener;
            old.downloadListener = listener;
            if (old.status == DownloadStatus.PAUSED) old.queue();
            return downloadId;
        }
        ACTIVE.put(downloadId, this);
        DbHelper db = DownloaderComponents.getInstance().getDbHelper();
        DownloadItem item = db.find(downloadId);
        if (item == null) {
            item = new DownloadItem();
            item.setId(downloadId);
            item.setDirPath(dirPath);
            item.setFileName(fileName);
            item.setUrl(url);
            item.setLastModifiedAt(System.currentTimeMillis());
            db.insert(item);
        } else if (url != null && !url.equals(item.getUrl())) {
            item.setUrl(url);
            db.update(item);
        }
        queue();
        return downloadId;
    }

    /** Puts the download (back) in the queue. */
    public synchronized void queue() {
        status = DownloadStatus.QUEUED;
        post(() -> {
            if (downloadListener != null) downloadListener.onQueued(downloadId);
        });
        future = DownloaderComponents.getInstance().getExecutor().submit(this::run);
    }

    /** Stops the transfer; PAUSED keeps the temp file, CANCELLED deletes it. */
    public synchronized void stop(DownloadStatus to) {
        if (status != DownloadStatus.QUEUED && status != DownloadStatus.RUNNING && status != DownloadStatus.PAUSED) return;
        boolean wasQueuedOrPaused = status != DownloadStatus.RUNNING;
        status = to;
        if (future != null) future.cancel(false);
        if (to == DownloadStatus.CANCELLED) {
            ACTIVE.remove(downloadId, this);
            if (wasQueuedOrPaused) finishCancel();
        } else if (wasQueuedOrPaused) {
            post(() -> {
                if (onPauseListener != null) onPauseListener.onPause(downloadId);
            });
        }
    }

    private void finishCancel() {
        new File(dirPath, fileName + ".temp").delete();
        DownloaderComponents.getInstance().getDbHelper().updateProgress(downloadId, 0, 0);
        post(() -> {
            if (onCancelListener != null) onCancelListener.onCancel(downloadId);
        });
    }

    private void run() {
        synchronized (this) {
            if (status != DownloadStatus.QUEUED) return;
            status = DownloadStatus.RUNNING;
        }
        post(() -> {
            if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume(downloadId);
        });
        DbHelper db = DownloaderComponents.getInstance().getDbHelper();
        File temp = new File(dirPath, fileName + ".temp");
        File target = new File(dirPath, fileName);
        long done = temp.exists() ? temp.length() : 0;
        long total = 0;
        try {
            new File(dirPath).mkdirs();
            if (url.startsWith("file:")) {
                // a file the video cache already holds is copied as it is
                Files.copy(Paths.get(URI.create(url)), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                done = total = temp.length();
            } else {
                Request.Builder request = new Request.Builder().url(url);
                if (done > 0) request.header("Range", "bytes=" + done + "-");
                try (Response response = DownloaderComponents.getInstance().getHttpClient().newCall(request.build()).execute()) {
                    ResponseBody body = response.body();
                    if (response.code() == 416 && done > 0) {
                        total = done;
                    } else if (!response.isSuccessful() || body == null) {
                        fail(new DownloadError(response.code(), response.message()), done, total);
                        return;
                    } else {
                        boolean append = response.code() == 206;
                        if (!append) done = 0;
                        total = body.contentLength() < 0 ? 0 : body.contentLength() + done;
                        db.updateProgress(downloadId, done, total);
                        long lastReport = 0;
                        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(temp, append)) {
                            byte[] buffer = new byte[16 * 1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                if (status != DownloadStatus.RUNNING) break;
                                out.write(buffer, 0, read);
                                done += read;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= 200) {
                                    lastReport = now;
                                    progress(done, total);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (status == DownloadStatus.RUNNING) {
                fail(new DownloadError(e), done, total);
                return;
            }
        }
        synchronized (this) {
            if (status == DownloadStatus.PAUSED) {
                db.updateProgress(downloadId, done, total);
                post(() -> {
                    if (onPauseListener != null) onPauseListener.onPause(downloadId);
                });
                return;
            }
            if (status == DownloadStatus.CANCELLED) {
                finishCancel();
                return;
            }
            if (total > 0 && done < total) {
                fail(new DownloadError(new IOException("connection closed at " + done + " of " + total)), done, total);
                return;
            }
            target.delete();
            if (!temp.renameTo(target)) {
                fail(new DownloadError(new IOException("cannot move " + temp + " to " + target)), done, total);
                return;
            }
            status = DownloadStatus.COMPLETED;
            ACTIVE.remove(downloadId, this);
        }
        db.updateProgress(downloadId, target.length(), target.length());
        progress(target.length(), target.length());
        post(() -> {
            if (downloadListener != null) downloadListener.onDownloadComplete(downloadId);
        });
    }

    private void progress(long done, long total) {
        final DownloadProgress progress = new DownloadProgress(done, total);
        post(() -> {
            if (onProgressListener != null) onProgressListener.onProgress(downloadId, progress);
        });
    }

    private void fail(final DownloadError error, long done, long total) {
        synchronized (this) {
            status = DownloadStatus.FAILED;
            ACTIVE.remove(downloadId, this);
        }
        DownloaderComponents.getInstance().getDbHelper().updateProgress(downloadId, done, total);
        post(() -> {
            if (downloadListener != null) downloadListener.onError(downloadId, error);
        });
    }

    private static void post(Runnable r) {
        DownloaderComponents.getInstance().post(r);
    }
}
