/*
 * Click handler that closes the given player activity whenever its view is tapped, and holds that
 * activity for as long as the listener lives.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.longvideo.LongVideoPlayerActivity;

public final class FinishClickListener implements View.OnClickListener {

    public final LongVideoPlayerActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    public FinishClickListener(LongVideoPlayerActivity activity) {
        this.activity = activity;
    }
}
