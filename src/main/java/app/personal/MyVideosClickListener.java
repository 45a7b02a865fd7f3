package app.personal;

import android.view.View;

import com.sd.huolient.interact.PersonalCenterActivity;

/**
 * Forwards a click on the toolbar head image to the activity, which expands the app bar.
 */
public final class MyVideosClickListener implements View.OnClickListener {

    public final PersonalCenterActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onExpandAppBarClick(view);
    }

    public MyVideosClickListener(PersonalCenterActivity activity) {
        this.activity = activity;
    }
}
