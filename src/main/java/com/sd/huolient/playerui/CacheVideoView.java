package com.sd.huolient.playerui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A player view; the long-video player only declares a field of this type.
 */
public class CacheVideoView extends PlayerView {
    public CacheVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
