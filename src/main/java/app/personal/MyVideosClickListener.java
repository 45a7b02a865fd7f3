package app.personal;

import android.view.View;

import com.sd.huolient.interact.PersonalCenterActivity;

/**
 * Forwards any click to the activity's REQUEST_PICK_IMAGE. The clicked view is ignored.
 */
public final class MyVideosClickListener implements View.OnClickListener {

    public final PersonalCenterActivity activity;

    @Override
    public final void onClick(View it) {
        this.activity.REQUEST_PICK_IMAGE();
    }

    public MyVideosClickListener(PersonalCenterActivity activity) {
        this.activity = activity;
    }
}
