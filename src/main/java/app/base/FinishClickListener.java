package app.base;

import android.view.View;

import com.sd.huolient.globalstatic.BaseActivity;

/**
 * Closes the held activity on any click; the clicked view is ignored.
 */
public final class FinishClickListener implements View.OnClickListener{
    public final BaseActivity activity ;


    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public FinishClickListener(BaseActivity activity) {
        this.activity = activity;
    }
}
