package app.download.ui;

import android.text.TextUtils;
import android.util.Log;

import com.app.main.util.FileUtils;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.tiktok.list.VideoCache;
import app.update.DownloadConfig;
import app.update.ImageLoader;
import app.update.ToastUtils;
import lib.downloader.CancelListener;
import lib.downloader.DownloadError;
import lib.downloader.DownloadListener;
import lib.downloader.DownloadProgress;
import lib.downloader.DownloadStatus;
import lib.downloader.Downloader;
import lib.downloader.PauseListener;
import lib.downloader.ProgressListener;
import lib.downloader.StartOrResumeListener;
import lib.downloader.core.DownloaderComponents;
import lib.downloader.model.DownloadItem;
import lib.downloader.request.DownloadRequestBuilder;
import lib.downloader.utils.DownloadRepository;
import lib.media.MediaCommand;
import lib.media.MediaInformation;
import lib.media.MediaProbe;

import com.blankj.rxbus.RxBus;
import com.sd.huolient.FireEntApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class DownloadManager2 implements
        StartOrResumeListener,
        PauseListener,
        CancelListener,
        ProgressListener,
        DownloadListener
{

    /**
     * Posts address lookups onto the main thread; it is created once, in the private constructor.
     */
    private DownloadRequestHandler    requestHandler;
    /**
     * Holds status and progress per download id. getDownloadInfo creates entries lazily, and
     * nothing shown here removes them.
     */
    private Map<Integer, DownloadInfo> downloadInfos = new HashMap<>();

    private static DownloadManager2 instance;
    /**
     * Keeps the id returned for the most recent audio request; each downloadAudio call overwrites
     * it.
     */
    private static Integer audioDownloadId = 0;
    /**
     * When a record's formatId equals this value, onDownloadComplete drops it from the database
     * instead of merging, reporting or posting a status.
     */
    private static String  AUDIO_FORMAT_ID = "140";

    /**
     * Creates the single instance lazily with double-checked locking, so all callers share one map
     * and one handler.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    private DownloadManager2() {
        if (requestHandler == null) {
            requestHandler = new DownloadRequestHandler();
        }
    }

    /**
     * Called right after a record is created, so listeners see PREPARING before any address has
     * been fetched.
     */
    public void setPreparing(int downloadId) {
        Log.e("mamz", "onPreparing");
        updateStatus(downloadId, DownloadStatus.PREPARING);
    }

    /**
     * 准备下载视频
     *
     * @param url
     * @param videoId
     * @param formatId
     */
    public void prepareDownload(String url, String videoId, String formatId) {
        Log.e("mamz", "DownloadStateListener prepareDownload: videoId:" + videoId + " formatId:" + formatId +
                " url=" + url);
        // Downloader.createRequest can return null; in that case nothing starts and no status
        // changes.
        DownloadRequestBuilder request = Downloader.createRequest(url, videoId, formatId);
        if (request != null) {
            // This object is registered for every callback, so all status changes for video
            // requests go through the listener methods below.
            request.build()
                    .setOnStartOrResumeListener(this)
                    .setOnProgressListener(this)
                    .setOnPauseListener(this)
                    .setOnCancelListener(this)
                    .start(this);
        }
    }

    /**
     * 准备下载音频
     *
     * @param url
     * @param videoId
     * @param formatId
     */
    public void downloadAudio(String url, String videoId, String formatId) {
        // Ids longer than 30 characters are skipped, so no audio is fetched and onDownloadComplete
        // later finds no audio file to merge.
        if (videoId.length() > 30) {
            return;
        }
        // Only the first format_id=<digits> is rewritten. For example, ...?format_id=22&x becomes
        // ...?format_id=18&x, and a URL without that parameter is used as is.
        String audioUrl = Pattern.compile("format_id=\\d+").matcher(url).replaceFirst("format_id=" + 18);
        // This name must match the one onDownloadComplete builds, or the merge is skipped. For
        // example, videoId "ab-c#d" gives "abcd.mp3".
        String fileName = sanitizeFileName(videoId) + ".mp3";

        // The audio request only logs its progress. Its state listener has empty callbacks, so no
        // status is posted for it.
        audioDownloadId = Downloader.download(audioUrl, getDownloadDir() + "/", fileName)
                .build()
                .setOnProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(int downloadId, DownloadProgress progress) {
                        long currentBytes = progress.currentBytes;
                        long totalBytes = progress.totalBytes;
                        Log.e("mamz", "音频下载进度, currentBytes:" + currentBytes +
                                " totalBytes:" + totalBytes);
                    }
                }).start(new AudioDownloadStateListener());
    }

    /**
     * 恢复视频下载
     *
     * @param downloadId
     */
    public void resumeDownload(int downloadId) {
        // Before resuming, checks whether a download that has not started yet is already held by
        // the local video cache.
        DownloadItem dao = DownloadRepository.getDownload(downloadId);
        if (dao != null) {
            DownloadInfo downloadInfo = getDownloadInfo(downloadId);
            String url = dao.getUrl();
            // Only HTTP records with zero bytes written are redirected, so a partly downloaded
            // file is not replaced by the cache copy.
            if (url.startsWith("http") && dao.getCurrentBytes() == 0) {
                String proxyUrl = VideoCache.getProxy(FireEntApplication.instance.getApplicationContext()).getProxyUrl(url);
                if (proxyUrl != null && proxyUrl.startsWith("file://")) {
                    url = proxyUrl;
                }
            }
            // 已缓存到本地时直接复制缓存文件
            if (url.startsWith("file://")) {
                // copyFile returns the source length, or -1 on an I/O error. A zero-length cache
                // file also counts as failure and falls through to a normal resume.
                long ret = copyFile(url.replace("file://", ""), getFilePath(dao));
                if (ret > 0) {
                    DownloadStatus status = DownloadStatus.COMPLETED;
                    downloadInfo.setStatus(status);
                    updateStatus(downloadId, status);
                    dao.setCurrentBytes(ret);
                    dao.setTotalBytes(ret);
                    // Saving the byte counts lets later reads of the record see it as complete.
                    DownloaderComponents.getInstance().getDbHelper().update(dao);
                    return;
                }
            }
        }

        // If the downloader cannot resume the id, a new request is built from the stored URL,
        // video id and format id.
        if (!Downloader.resume(downloadId)) {
            DownloadItem mDaoItem = DownloadRepository.getDownload(downloadId);
            if (mDaoItem != null) {
                prepareDownload(mDaoItem.getUrl(), mDaoItem.getVideoId(), mDaoItem.getFormatId());
            }
        }
    }

    /**
     * 向服务器发送下载统计
     *
     * @param videoId
     * @param videoTitle
     * @param duration
     * @param channelId
     * @param channelName
     */
    public void reportDownload(String videoId, String videoTitle, String duration, String channelId, String channelName) {
        // Sends statistics without waiting on the result; success is ignored and failures are only
        // logged.
        FireEntApplication app = FireEntApplication.instance;
        VideoApi.reportVideo(app, videoId, videoTitle, duration, channelId, channelName, new ApiCallback<Object>(app) {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
    }

    /**
     * 创建视频下载
     *
     * @param videoId
     * @param formatId
     * @param dirPath
     * @param fileName
     * @param thumbUrl
     * @param duration
     * @param channelId
     * @param channalTitle
     * @param videoTitle
     */
    public void createDownload(String videoId, String formatId, String dirPath, String fileName, String thumbUrl,
                               int duration, String channelId, String channalTitle, String videoTitle) {

        // The record is added without a URL; DownloadRequestHandler fetches the address
        // afterwards.
        DownloadItem item = Downloader.addDownload(videoId, formatId, dirPath, fileName, thumbUrl,
                duration, channelId, channalTitle, videoTitle);

        // sendRequest finds the id through getDownloadId, so the record must exist first;
        // otherwise the message is keyed 0.
        requestHandler.sendRequest(videoId, formatId);

        setPreparing(item.getId());

        Log.e("mamz", "DownloadStateListener prepareDownload: videoId:" + videoId + " formatId:" + formatId);
    }

    /**
     * 删除下载
     *
     * @param downloadId
     */
    public void deleteDownload(int downloadId) {
        // Cancels first so the request stops before its files are removed. If no record is stored,
        // nothing else happens.
        Downloader.cancel(downloadId);
        DownloadItem item = DownloadRepository.getDownload(downloadId);
        if (item == null) {
            return;
        }
        String filePath = getFilePath(item);
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // Also removes the partial file kept at the same path with a .temp suffix.
        File tempFile = new File(filePath + ".temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        DownloaderComponents.getInstance().getDbHelper().remove(downloadId);
    }

    /**
     * 根据 videoId  formatId 获取 downloadId
     *
     * @param videoId
     * @param formatId
     * @return
     */
    public int getDownloadId(String videoId, String formatId) {
        // Returns 0 when no record matches, and DownloadRequestHandler uses the result as its
        // message code.
        DownloadItem item = DownloadRepository.findDownload(videoId, formatId);
        if (item == null) {
            return 0;
        }
        return item.getId();
    }

    /**
     * 下载完成后上报并通知媒体扫描
     *
     * @param downloadId
     */
    public void publishDownload(int downloadId) {
        DownloadItem item = DownloadRepository.getDownload(downloadId);
        if (item != null) {
            // The id and duration are turned into strings for the report call.
            reportDownload(item.getVideoId() + "", item.getTitle(), item.getDuration() + "", item.getChannelId(), item.getChannelName());
            ImageLoader.scanMedia(FireEntApplication.instance, getFilePath(item));
        }
    }


    /*****************************状态监听start***********************************************************/
    @Override
    public void onStartOrResume(int downloadId) {
        Log.e("mamz", "onStartOrResume");
        updateStatus(downloadId, DownloadStatus.RUNNING);
    }

    /**
     * 下载完成，音频和视频合并
     *
     * @param downloadId 下载项id
     */
    @Override
    public void onDownloadComplete(int downloadId) {
        Log.e("mamz", "onDownloadComplete video");

        DownloadItem downloadItem = DownloadRepository.getDownload(downloadId);
        if (downloadItem == null) {
            return;
        }

        // Objects.equals also handles a null format id, which then goes down the video path.
        if (Objects.equals(downloadItem.getFormatId(), AUDIO_FORMAT_ID)) {
            //audio download complated
            DownloaderComponents.getInstance().getDbHelper().remove(downloadId);
            return;
        }

        String videoFileName = getFilePath(downloadItem);
        File videoFile = new File(videoFileName);
        // Built with the same rule downloadAudio uses, so the pair is found only when both files
        // come from the same video id.
        String audioFileName = getDownloadDir() + "/" + sanitizeFileName(downloadItem.getVideoId()) + ".mp3";
        File audioFile = new File(audioFileName);
        if (audioFile.exists() && videoFile.exists()) {
            Log.e("mamz", "音频文件:" + audioFileName);
            // The merge writes to a separate file, so the original video is untouched if merging
            // fails.
            String outputFile = videoFileName + ".marge.mp4";
            File outputFileObj = new File(outputFile);
            // Both streams are copied without re-encoding into the output file.
            mergeStreams(videoFileName, audioFileName, outputFile);
            // A probed duration of zero or less, including a failed probe, counts as a failed
            // merge.
            float duration = getVideoDuration(outputFile);
            if (duration <= 0) {
                outputFileObj.delete();
                ToastUtils.show("音频合成失败！");
            } else {
                // On success, the merged file takes the original video's path and the audio file
                // is deleted. On failure, the video is kept without the merged audio.
                outputFileObj.renameTo(videoFile);
                audioFile.delete();
            }
        }

        // The status becomes COMPLETED and the download is published whether or not a merge
        // happened.
        updateStatus(downloadId, DownloadStatus.COMPLETED);

        publishDownload(downloadId);
    }

    @Override
    public void onError(int downloadId, DownloadError error) {
        // Uses the same cache fallback as resumeDownload. A failed HTTP request with no bytes
        // written is completed from the local cache file when one exists; otherwise it is marked
        // FAILED.
        DownloadItem downloadItem = DownloadRepository.getDownload(downloadId);
        if (downloadItem != null) {
            DownloadInfo downloadInfo = getDownloadInfo(downloadId);
            String url = downloadItem.getUrl();
            if (url.startsWith("http") && downloadItem.getCurrentBytes() == 0) {
                String proxyUrl = VideoCache.getProxy(FireEntApplication.instance.getApplicationContext()).getProxyUrl(url);
                if (proxyUrl != null && proxyUrl.startsWith("file://")) {
                    url = proxyUrl;
                }
            }
            // 已缓存到本地时直接复制缓存文件
            if (url.startsWith("file://")) {
                long ret = copyFile(url.replace("file://", ""), getFilePath(downloadItem));
                if (ret > 0) {
                    DownloadStatus status = DownloadStatus.COMPLETED;
                    downloadInfo.setStatus(status);
                    updateStatus(downloadId, status);
                    downloadItem.setCurrentBytes(ret);
                    downloadItem.setTotalBytes(ret);
                    DownloaderComponents.getInstance().getDbHelper().update(downloadItem);
                    return;
                }
            }
        }

        Log.e("mamz", "onError");
        updateStatus(downloadId, DownloadStatus.FAILED);
    }

    @Override
    public void onPause(int downloadId) {
        Log.e("mamz", "onPause");
        updateStatus(downloadId, DownloadStatus.PAUSED);
    }

    @Override
    public void onCancel(int downloadId) {
        Log.e("mamz", "onCancel");
        updateStatus(downloadId, DownloadStatus.CANCELLED);
    }

    @Override
    public void onQueued(int downloadId) {
        Log.e("mamz", "onQueued");
        updateStatus(downloadId, DownloadStatus.QUEUED);
    }

    @Override
    public void onProgress(int downloadId, DownloadProgress progress) {
        DownloadItem downloadItem = DownloadRepository.getDownload(downloadId);
        updateProgress(downloadId, progress);
        Log.e("mamz", "downloadId:" + downloadId + " 下载进度, currentBytes:" + progress.currentBytes +
                " totalBytes:" + progress.totalBytes);
    }

    /*****************************状态监听end***********************************************************/

    public DownloadInfo getDownloadInfo(int downloadId) {
        // Returns the cached holder for the id, or creates one seeded from Downloader.getStatus on
        // first use. refreshStatus runs on every call but changes only entries whose status is
        // UNKNOWN.
        DownloadInfo downloadInfo;
        if (downloadInfos.containsKey(downloadId)) {
            downloadInfo = downloadInfos.get(downloadId);
            refreshStatus(downloadInfo);
        } else {
            downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadId(downloadId);
            downloadInfo.setStatus(Downloader.getStatus(downloadId));
            refreshStatus(downloadInfo);
            downloadInfos.put(downloadId, downloadInfo);
        }
        return downloadInfo;
    }

    /**
     * 刷新下载状态
     */
    private void refreshStatus(DownloadInfo downloadInfo) {
        // Fills in state only when the status is UNKNOWN.
        if (DownloadStatus.UNKNOWN == downloadInfo.getStatus()) {
            DownloadItem item = DownloadRepository.getDownload(downloadInfo.getDownloadId());
            if (item != null) {
                // A record with no URL has not received its address yet, so it is shown as
                // PREPARING at 0 of 100.
                if (TextUtils.isEmpty(item.getUrl())) {
                    downloadInfo.setStatus(DownloadStatus.PREPARING);
                    downloadInfo.setProgress(new DownloadProgress(0, 100));
                } else {
                    File file = new File(getFilePath(item));
                    // A file at the target path means the download finished. Progress becomes
                    // total over total, for example 5000 of 5000, unless progress is already set.
                    if (file.exists()) {
                        downloadInfo.setStatus(DownloadStatus.COMPLETED);
                        if (downloadInfo.getProgress() == null) {
                            downloadInfo.setProgress(new DownloadProgress(item.getTotalBytes(), item.getTotalBytes()));
                        }
                    } else if (downloadInfo.getProgress() == null) {
                        downloadInfo.setProgress(new DownloadProgress(item.getCurrentBytes(), item.getTotalBytes()));
                        downloadInfo.setStatus(DownloadStatus.PAUSED);
                    }
                }
            } else if (downloadInfo.getProgress() == null) {
                downloadInfo.setProgress(new DownloadProgress(0, 100));
            }
        }
    }

    /**
     * Joins the record's directory and file name with the platform separator; resume, delete,
     * merge, publish and refreshStatus all locate the file through this path.
     */
    public static String getFilePath(DownloadItem item) {
        String fileName = item.getDirPath() + File.separator + item.getFileName();
        Log.e("filename:", fileName);
        return fileName;
    }

    private String getDownloadDir() {
        return DownloadConfig.downloadDir;
    }

    private String buildFileName(String title, String formatId) {
        return ImageLoader.sanitizeName(title) + "_" + formatId + ".mp4";
    }

    /**
     * Returns the duration string parsed as a float, or 0 when probing returns null or any step
     * throws.
     */
    private float getVideoDuration(String videoFilePath) {
        try {
            MediaInformation media = MediaProbe.getMediaInformation(videoFilePath);
            if (media == null) {
                return 0;
            }
            String duration = media.getDuration();//合并成功后的视频时长
            return Float.parseFloat(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Listener for audio requests. All its callbacks are empty, so audio state never reaches the
     * status map.
     */
    class AudioDownloadStateListener implements DownloadListener {

        @Override
        public void onError(int downloadId, DownloadError error) {
        }

        @Override
        public void onDownloadComplete(int downloadId) {
        }

        @Override
        public void onQueued(int downloadId) {
        }
    }

    /**
     * Makes sure the download directory exists and deletes any existing destination, then copies
     * in 1 KB chunks. Returns -1 if an IOException occurs.
     */
    public long copyFile(String source, String dest) {
        try {
            FileUtils.createDir(getDownloadDir());
            int byteread = 0;
            File oldFile = new File(source);
            File newFile = new File(dest);
            if (newFile.exists()) {//如果文件存在则删除
                newFile.delete();
            }
            FileInputStream inStream = new FileInputStream(oldFile); //读入原文件
            FileOutputStream fs = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            // Returns the source file's length, not a count of the bytes copied.
            return oldFile.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 移除字符串中"-"、"|"、"#"、"*"字符
     *
     * @param videoId
     * @return 处理后的字符串
     */
    private String sanitizeFileName(String videoId) {
        // For example, "a-b|c#d*e" becomes "abcde".
        return videoId.replace("-", "").replace("|", "").replace("#", "").replace("*", "");
    }

    /**
     * 合并视频和音频
     *
     * @param videoFile
     * @param audioFile
     * @param outputFile
     */
    private void mergeStreams(String videoFile, String audioFile, String outputFile) {
        // Runs a media command with both files as inputs and copy codecs. Its result is not
        // checked here; onDownloadComplete checks the output by probing its duration.
        MediaCommand.execute(new String[]{
                "-i", videoFile,
                "-i", audioFile,
                "-c:v", "copy",
                "-c:a", "copy",
                outputFile
        });
    }

    /**
     * 更新下载状态
     *
     * @param downloadId
     * @param status
     */
    private void updateStatus(int downloadId, DownloadStatus status) {
        // Listeners receive the same holder object stored in the map, so later updates change the
        // object they already hold.
        DownloadInfo downloadInfo = getDownloadInfo(downloadId);
        downloadInfo.setStatus(status);
        RxBus.getDefault().post(downloadInfo, "download_state");
    }

    /**
     * 更新下载进度
     *
     * @param downloadId
     * @param progress
     */
    private void updateProgress(int downloadId, DownloadProgress progress) {
        DownloadInfo downloadInfo = getDownloadInfo(downloadId);
        // Same shared holder as updateStatus, posted on a separate tag so progress listeners can
        // subscribe apart from state listeners.
        downloadInfo.setProgress(progress);
        RxBus.getDefault().post(downloadInfo, "download_progress");
    }
}
