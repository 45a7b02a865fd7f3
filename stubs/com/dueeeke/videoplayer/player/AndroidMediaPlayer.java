/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/** The framework's MediaPlayer. */
public class AndroidMediaPlayer extends AbstractPlayer {
    private final Context mAppContext;
    protected MediaPlayer mMediaPlayer;

    public AndroidMediaPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> mPlayerEventListener.onPrepared());
        mMediaPlayer.setOnCompletionListener(mp -> mPlayerEventListener.onCompletion());
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mPlayerEventListener.onError();
            return true;
        });
        // Only the prepared, completion, error and video-size events are passed on here.
        // dkplayer's AndroidMediaPlayer also forwards buffering updates and info events such as
        // the start of rendering.
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> mPlayerEventListener.onVideoSizeChanged(width, height));
    }

    @Override
    public void setDataSource(String path) throws Exception {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            mMediaPlayer.setDataSource(path);
        } else {
            mMediaPlayer.setDataSource(mAppContext, uri);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void setLooping(boolean isLooping) {
        mMediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }
}
