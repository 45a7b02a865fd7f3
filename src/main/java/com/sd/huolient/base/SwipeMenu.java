package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The buttons part of a sliding row (SlidingDeleteView).
 */
public class SwipeMenu extends LinearLayout {
    public SwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
