package com.sd.huolient.longvideo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.ui.DownloadManager2;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DownloadConfig;
import app.update.ImageLoader;
import app.update.ToastUtils;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.VideoFormatBean;

/**
 * The download choice of the long-video player: the formats the play host offers for the video,
 * one row each; choosing one queues its download with DownloadManager2, for a member only.
 */
public class YouDownloadView extends LinearLayout {
    private String playHost, videoId, title;
    private VideoFormatBean format;
    /** Counts refreshes and releases, so that a reply to an earlier one adds no rows. */
    private int generation;

    public YouDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setup(String playHost, String videoId, String title) {
        this.playHost = playHost;
        this.videoId = videoId;
        this.title = title;
    }

    /** The chosen format, else the first one loaded; null before any has loaded. */
    public VideoFormatBean getFormat() {
        return format;
    }

    public void reset() {
        removeAllViews();
    }

    public void refresh() {
        final int current = ++generation;
        VideoApi.fetchVideoFormats(getContext(), playHost, videoId, new ApiCallback<BaseListBean<VideoFormatBean>>(getContext()) {
            @Override
            public void onSuccess(BaseListBean<VideoFormatBean> formats) {
                if (current != generation) return;
                removeAllViews();
                for (VideoFormatBean item : formats.getList()) {
                    if (format == null) format = item;
                    TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.you_download_format_item, YouDownloadView.this, false);
                    row.setText(item.getFormat_note());
                    row.setOnClickListener(v -> download(item));
                    addView(row);
                }
            }

            @Override
            public void onError(Throwable e, String msg) {
            }
        });
    }

    public void release() {
        generation++;
        removeAllViews();
    }

    private void download(VideoFormatBean item) {
        // the player's gate: only a member downloads (a guest is offered the login, others membership)
        if (!ImageLoader.checkVip((Activity) getContext(), "只有会员才能观看", 1)) {
            return;
        }
        format = item;
        DownloadManager2.getInstance().createDownload(videoId, item.getFormat_id(), DownloadConfig.downloadDir,
                ImageLoader.sanitizeName(title) + "_" + item.getFormat_id() + ".mp4", item.getThumbnail(),
                Integer.parseInt(item.getDuration()), item.getChannel_id(), item.getChannel_name(), title);
        ToastUtils.show("已加入下载");
    }
}
