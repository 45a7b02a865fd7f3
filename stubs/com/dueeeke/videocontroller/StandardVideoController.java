/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

/** A centred state line; a tap pauses or goes on, or retries after an error. Live streams cannot pause. */
public class StandardVideoController extends BaseVideoController {
    private final TextView mStatus;
    private boolean mIsLive;

    public StandardVideoController(Context context) {
        super(context);
        mStatus = new TextView(context);
        mStatus.setTextColor(Color.WHITE);
        mStatus.setGravity(Gravity.CENTER);
        addView(mStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (mVideoView == null) return;
            int state = mVideoView.getCurrentPlayState();
            if (state == VideoView.STATE_ERROR) {
                mVideoView.replay();
            } else if (state == VideoView.STATE_PLAYING && !mIsLive) {
                mVideoView.pause();
            } else if (state == VideoView.STATE_PAUSED || state == VideoView.STATE_PLAYBACK_COMPLETED) {
                mVideoView.resume();
            }
        });
    }

    public void setLive() {
        mIsLive = true;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_PREPARING:
                mStatus.setText("加载中...");
                break;
            case VideoView.STATE_ERROR:
                mStatus.setText("播放失败，点击重试");
                break;
            case VideoView.STATE_PAUSED:
                mStatus.setText("已暂停");
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mStatus.setText("播放结束");
                break;
            default:
                mStatus.setText("");
        }
    }
}
