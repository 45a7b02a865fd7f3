/*
 * Stacks a subclass's content view under a shared overlay holding a retry button, a loading
 * indicator and an empty-state text, and switches between four states by visibility. Subclasses
 * supply getContentView, which is called from the constructor before their own field initialisers
 * run, and onRefresh, which onRetryClick calls.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.download.ui.RefreshClickListener;

import com.sd.huolient.R;

public abstract class RefreshView extends FrameLayout {

    private View contentView;
    private TextView emptyText;
    private View loadingView;
    private View refreshButton;

    public RefreshView(Context context) {
        super(context);
        initViews(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Adding the overlay after the content keeps it drawn on top; getContentView must return a
     * view with no parent, or addView throws.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View floatView = inflater.inflate(R.layout.refresh_view, null);
        refreshButton = floatView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        loadingView = floatView.findViewById(R.id.loading);
        emptyText = floatView.findViewById(R.id.empty);

        contentView = getContentView();
        addView(contentView);
        addView(floatView);
    }

    public void onRetryClick(View view) {
        onRefresh();
    }

    /**
     * Each show method sets all four views, one VISIBLE and three GONE, so the last call alone
     * decides what shows.
     */
    public void showEmpty(String message) {
        contentView.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
        emptyText.setText(message);
    }

    public void showLoading() {
        contentView.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    public void showRetry() {
        contentView.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        emptyText.setVisibility(GONE);
    }

    public void showContent() {
        contentView.setVisibility(VISIBLE);
        refreshButton.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        emptyText.setVisibility(GONE);
    }

    public abstract View getContentView();

    public abstract void onRefresh();
}
