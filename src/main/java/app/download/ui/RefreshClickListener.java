/*
 * Click handler that passes every tap to the refresh view's onRefresh, so a retry button re-runs
 * whatever load that view defines.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.longvideo.RefreshView;

public final class RefreshClickListener implements View.OnClickListener {

    public final RefreshView refreshView;

    @Override
    public final void onClick(View view) {
        refreshView.onRefresh();
    }

    public RefreshClickListener(RefreshView refreshView) {
        this.refreshView = refreshView;
    }
}
