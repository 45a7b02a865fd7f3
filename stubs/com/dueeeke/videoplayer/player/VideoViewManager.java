/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videoplayer.player;

import java.lang.ref.WeakReference;

public class VideoViewManager {
    private static VideoViewConfig sConfig;
    private static final VideoViewManager INSTANCE = new VideoViewManager();

    private boolean mPlayOnMobileNetwork;
    private WeakReference<VideoView> mPlaying = new WeakReference<>(null);

    public static void setConfig(VideoViewConfig config) {
        sConfig = config;
    }

    public static VideoViewConfig getConfig() {
        if (sConfig == null) sConfig = VideoViewConfig.newBuilder().build();
        return sConfig;
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        mPlayOnMobileNetwork = playOnMobileNetwork;
    }

    public boolean playOnMobileNetwork() {
        return mPlayOnMobileNetwork;
    }

    /** Without parallel play, the view that starts now pauses the one that played before. */
    void onStart(VideoView view) {
        VideoView before = mPlaying.get();
        if (!getConfig().mEnableParallelPlay && before != null && before != view) before.pause();
        mPlaying = new WeakReference<>(view);
    }
}
