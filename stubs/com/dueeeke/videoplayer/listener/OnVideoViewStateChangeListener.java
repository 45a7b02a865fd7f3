/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videoplayer.listener;

public interface OnVideoViewStateChangeListener {
    /** VideoView.PLAYER_NORMAL, PLAYER_FULL_SCREEN or PLAYER_TINY_SCREEN. */
    void onPlayerStateChanged(int playerState);

    /** One of VideoView's STATE_ values. */
    void onPlayStateChanged(int playState);
}
