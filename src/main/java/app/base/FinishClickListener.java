/*
 * Click listener that finishes the activity given to its constructor whenever the view it is
 * attached to is clicked; the clicked view is ignored.
 */
package app.base;

import android.app.Activity;
import android.view.View;

import com.sd.huolient.globalstatic.BaseActivity;

public final class FinishClickListener implements View.OnClickListener{
    public final Activity activity ;


    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }
}
