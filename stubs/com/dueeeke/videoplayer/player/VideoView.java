/*
 * Stand-in for dkplayer 3.x (com.dueeeke.videoplayer / videocontroller, not served): a video view
 * that hands playback on to the framework's MediaPlayer and reports its states to listeners.
 * Called members only.
 */
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/** Plays one url in a TextureView; the controller sits on top. */
public class VideoView extends FrameLayout implements AbstractPlayer.PlayerEventListener {
    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_16_9 = 1;
    public static final int SCREEN_SCALE_4_3 = 2;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_ORIGINAL = 4;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /**
     * This stub never reports buffering. dkplayer's VideoView also has STATE_BUFFERING and
     * STATE_BUFFERED states, which the controller and listeners here never receive.
     */
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * No code here switches the screen mode, so listeners never get onPlayerStateChanged.
     * dkplayer's VideoView sends it on entering or leaving full screen and tiny screen.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;
    public static final int PLAYER_TINY_SCREEN = 12;

    private final FrameLayout mPlayerContainer;
    private RenderView mRenderView;
    private Surface mSurface;
    private AbstractPlayer mMediaPlayer;
    private PlayerFactory mPlayerFactory;
    private BaseVideoController mVideoController;
    private final List<OnVideoViewStateChangeListener> mListeners = new ArrayList<>();

    private String mUrl;
    private boolean mIsLooping;
    private boolean mAutoRotate;
    private int mScreenScale = SCREEN_SCALE_DEFAULT;
    private int mCurrentPlayState = STATE_IDLE;
    private final int[] mVideoSize = {0, 0};

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayerContainer = new FrameLayout(context);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
        if (mMediaPlayer != null) mMediaPlayer.setLooping(looping);
    }

    /** Kept only: this stand-in has no full-screen mode for the device's rotation to switch. */
    public void setAutoRotate(boolean autoRotate) {
        mAutoRotate = autoRotate;
    }

    public void setPlayerFactory(PlayerFactory playerFactory) {
        mPlayerFactory = playerFactory;
    }

    public void setScreenScale(int screenScale) {
        mScreenScale = screenScale;
        if (mRenderView != null) mRenderView.requestLayout();
    }

    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) mPlayerContainer.removeView(mVideoController);
        mVideoController = controller;
        if (controller != null) {
            controller.setVideoView(this);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    /** Width and height of the video, 0 until the player knows them. */
    public int[] getVideoSize() {
        return mVideoSize;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mCurrentPlayState == STATE_PLAYING;
    }

    /** Opens the url and plays it once prepared; a paused video goes on. */
    public void start() {
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_ERROR) {
            startPrepare();
        } else if (mCurrentPlayState == STATE_PAUSED || mCurrentPlayState == STATE_PLAYBACK_COMPLETED) {
            resume();
        }
    }

    private void startPrepare() {
        if (mUrl == null) return;
        PlayerFactory factory = mPlayerFactory != null ? mPlayerFactory : VideoViewManager.getConfig().mPlayerFactory;
        mMediaPlayer = factory.createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        mMediaPlayer.setLooping(mIsLooping);
        addRenderView();
        VideoViewManager.instance().onStart(this);
        try {
            mMediaPlayer.setDataSource(mUrl);
        } catch (Exception e) {
            Log.e("DKPlayer", "cannot open " + mUrl, e);
            setPlayState(STATE_ERROR);
            return;
        }
        setPlayState(STATE_PREPARING);
        mMediaPlayer.prepareAsync();
    }

    private void addRenderView() {
        if (mRenderView != null) mPlayerContainer.removeView(mRenderView);
        mRenderView = new RenderView(getContext());
        mPlayerContainer.addView(mRenderView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void pause() {
        if (mMediaPlayer != null && mCurrentPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mMediaPlayer != null && (mCurrentPlayState == STATE_PAUSED || mCurrentPlayState == STATE_PLAYBACK_COMPLETED)) {
            VideoViewManager.instance().onStart(this);
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void replay() {
        release();
        start();
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
            mRenderView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        setPlayState(STATE_IDLE);
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) mVideoController.onPlayStateChanged(playState);
        for (OnVideoViewStateChangeListener l : new ArrayList<>(mListeners)) {
            l.onPlayStateChanged(playState);
        }
    }

    @Override
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion() {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mVideoSize[0] = width;
        mVideoSize[1] = height;
        if (mRenderView != null) mRenderView.requestLayout();
    }

    /** The surface the player draws on, sized by the screen scale. */
    private final class RenderView extends TextureView implements TextureView.SurfaceTextureListener {
        RenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float videoRatio = mVideoSize[1] == 0 ? 0 : (float) mVideoSize[0] / mVideoSize[1];
            switch (mScreenScale) {
                case SCREEN_SCALE_16_9:
                    videoRatio = 16f / 9f;
                    break;
                case SCREEN_SCALE_4_3:
                    videoRatio = 4f / 3f;
                    break;
                case SCREEN_SCALE_MATCH_PARENT:
                    videoRatio = 0;
                    break;
                case SCREEN_SCALE_ORIGINAL:
                    if (mVideoSize[0] > 0) {
                        width = mVideoSize[0];
                        height = mVideoSize[1];
                    }
                    videoRatio = 0;
                    break;
                default:
            }
            if (videoRatio > 0 && height > 0 && width > 0) {
                boolean wider = (float) width / height > videoRatio;
                if (wider == (mScreenScale == SCREEN_SCALE_CENTER_CROP)) {
                    height = (int) (width / videoRatio);
                } else {
                    width = (int) (height * videoRatio);
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            mSurface = new Surface(texture);
            if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
