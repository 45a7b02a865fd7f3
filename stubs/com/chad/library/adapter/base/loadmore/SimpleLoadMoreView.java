/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the footer used when the app sets
 * no LoadMoreView of its own, three centred texts built in code (loading, failed, no more).
 */
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SimpleLoadMoreView extends LoadMoreView {

    private final int loadingId = View.generateViewId();
    private final int failId = View.generateViewId();
    private final int endId = View.generateViewId();

    @Override
    public View onCreateView(ViewGroup parent) {
        FrameLayout footer = new FrameLayout(parent.getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * parent.getResources().getDisplayMetrics().density)));
        addText(footer, loadingId, "正在加载中...");
        addText(footer, failId, "加载失败，请点我重试");
        addText(footer, endId, "没有更多数据");
        return footer;
    }

    private static void addText(FrameLayout footer, int id, String text) {
        TextView view = new TextView(footer.getContext());
        view.setId(id);
        view.setText(text);
        view.setTextColor(0xFF888888);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        footer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The library's version returns its bundled footer layout, which the base onCreateView
     * inflates; here the value is 0 and goes unused, since onCreateView is overridden.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return loadingId;
    }

    @Override
    protected int getLoadFailViewId() {
        return failId;
    }

    @Override
    protected int getLoadEndViewId() {
        return endId;
    }
}
