/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

/** The layer over the video that shows the state and drives the view. */
public abstract class BaseVideoController extends FrameLayout {
    protected VideoView mVideoView;

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    public abstract void onPlayStateChanged(int playState);
}
