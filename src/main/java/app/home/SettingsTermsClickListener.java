/*
 * Click handler that keeps the settings activity it was built with; each click opens TermsActivity
 * from that activity and ignores the clicked view.
 */
package app.home;

import android.view.View;

import com.sd.huolient.homeui.SettingsActivity;
import com.sd.huolient.user.TermsActivity;

public final class SettingsTermsClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public SettingsTermsClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        TermsActivity.start(this.activity);
    }
}
