/*
 * Resolves download addresses on the main thread. sendRequest posts a message keyed by download
 * id, and handleMessage calls the video API with it. A successful reply is rewritten, swapped for
 * a local cache file when one exists, and passed to DownloadManager2.prepareDownload. Empty
 * replies, and errors that carry a throwable, are retried after five seconds through the same
 * message queue.
 */
package app.download.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.network.ApiCallback;
import app.network.VideoApi;
import app.tiktok.list.VideoCache;
import com.danikula.videocache.HttpProxyCacheServer;

import com.sd.huolient.FireEntApplication;
import com.sd.huolient.beans.YouDownloadInfoBean;

public class DownloadRequestHandler extends Handler {
    private HttpProxyCacheServer proxyServer;

    public DownloadRequestHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // The payload is the two-element array built by sendRequest or sendRequestDelayed: video
        // id first, then format id.
        String[] values = (String[]) msg.obj;
        fetchDownloadUrl(values[0], values[1]);
    }

    public void fetchDownloadUrl(String videoId, String formatId) {
        FireEntApplication app = FireEntApplication.instance;
        VideoApi.fetchVideoInfo(app, videoId, formatId, new ApiCallback<YouDownloadInfoBean>(app) {
            @Override
            public void onSuccess(YouDownloadInfoBean data) {
                if (data == null || TextUtils.isEmpty(data.getUrl())) {
                    sendRequestDelayed(videoId, formatId);
                    return;
                }
                String url;
                // Format "140" and all other formats get different replacements for format_id=22.
                // For example, formatId "137" turns ...stream_2.php?format_id=22&down=1 into
                // ...stream.php?format_id=247.
                if (formatId.equals("140")) {
                    url = data.getUrl().replace("format_id=22", "format_id=18");
                } else {
                    url = data.getUrl().replace("format_id=22", "format_id=247");
                }
                url = url.replace("&down=1", "").replace("stream_2.php", "stream.php");
                proxyServer = VideoCache.getProxy(FireEntApplication.instance.getApplicationContext());
                String proxyUrl = proxyServer.getProxyUrl(url);
                if (proxyUrl != null && proxyUrl.startsWith("file://")) {
                    url = proxyUrl;
                }
                DownloadManager2.getInstance().prepareDownload(url, videoId, formatId);
            }

            @Override
            public void onError(Throwable e, String msg) {
                // An error without a throwable is only logged and not retried.
                if (e != null) {
                    sendRequestDelayed(videoId, formatId);
                }
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }
        });
    }

    public void sendRequest(String videoId, String formatId) {
        int requestId = DownloadManager2.getInstance().getDownloadId(videoId, formatId);
        // Removing pending messages with the same code keeps at most one queued lookup per
        // download id. Ids with no record all share code 0.
        removeMessages(requestId);
        sendMessage(obtainMessage(requestId, new String[]{videoId, formatId}));
        Log.e("mamz", "sendRequestMessage: videoId:" + videoId + " formatId:" + formatId);
    }

    public void sendRequestDelayed(String videoId, String formatId) {
        int requestId = DownloadManager2.getInstance().getDownloadId(videoId, formatId);
        removeMessages(requestId);
        // The retry waits 5000 ms before posting again.
        sendMessageDelayed(obtainMessage(requestId, new String[]{videoId, formatId}), 5000);
        Log.e("mamz", "sendRequestMessageDelayed: videoId:" + videoId + " formatId:" + formatId);
    }
}
