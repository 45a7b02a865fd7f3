/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videoplayer.player;

import android.view.Surface;

/** One decoder behind the VideoView. */
public abstract class AbstractPlayer {

    /** What the player reports back. */
    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError();

        void onVideoSizeChanged(int width, int height);
    }

    protected PlayerEventListener mPlayerEventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    public abstract void initPlayer();

    /** Throws when the source cannot be opened. */
    public abstract void setDataSource(String path) throws Exception;

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract void setLooping(boolean isLooping);

    public abstract void setSurface(Surface surface);
}
