/*
 * Pages a RecyclerView one item at a time with a PagerSnapHelper and reports page changes to a
 * PlaybackListener. The scroll overrides keep the last scroll delta, whose sign decides the flag
 * sent to onVisibilityChanged when a child attaches. When scrolling stops, the snapped item's
 * position is sent to onItemChanged, and each detached child triggers onRefresh. Both of these
 * happen only in vertical orientation. The snap helper and the child listener are hooked up in
 * onAttachedToWindow.
 */
package com.sd.huolient.playerui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.tiktok.list.PlaybackListener;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PlaybackListener listener;
    /**
     * Created in the constructors, but it only pages once onAttachedToWindow attaches it to the
     * RecyclerView.
     */
    private PagerSnapHelper pagerSnapHelper;
    // 记录手指滑动的距离
    private int scrollDelta;
    private static final String TAG = "ViewPagerLayoutManager";
    private RecyclerView recyclerView;


    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The check is >= 0, so a delta of 0, as before any scroll, counts as forward and
            // sends true.
            if (scrollDelta >= 0) {
                if (listener != null) {
                    listener.onVisibilityChanged(true, getPosition(view));
                }
            } else {
                if (listener != null) {
                    listener.onVisibilityChanged(false, getPosition(view));
                }
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (listener != null && getOrientation() == LinearLayoutManager.VERTICAL) {
                listener.onRefresh();
            }
        }
    };


    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initSnapHelper();
    }

    private void initSnapHelper() {
        pagerSnapHelper = new PagerSnapHelper();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keeps the requested distance, not the distance actually scrolled. Positive values mean
        // scrolling toward later items.
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        pagerSnapHelper.attachToRecyclerView(view);
        recyclerView = view;
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from layout is printed and swallowed instead of being thrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnViewPagerListener(PlaybackListener listener){
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state){
            case RecyclerView.SCROLL_STATE_IDLE:
                // Gives the view the snap helper would settle on, or null when no children are
                // laid out.
                View view = pagerSnapHelper.findSnapView(this);
                if (null != view){
                    int position = getPosition(view);
                    if (listener != null) {
                        if (getOrientation() == LinearLayoutManager.VERTICAL) {
                            // Example: with 10 items, settling on position 9 sends true as the
                            // second argument.
                            listener.onItemChanged(position, position == getItemCount() - 1);
                        }
                    }
                }
                break;
        }
    }


}
