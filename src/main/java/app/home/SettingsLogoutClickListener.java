/*
 * Click handler for the settings screen that calls ImageLoader.logout with the stored activity and
 * false; the clicked view is ignored.
 */
package app.home;

import android.view.View;

import com.sd.huolient.homeui.SettingsActivity;

import app.update.ImageLoader;

public final class SettingsLogoutClickListener implements View.OnClickListener {

    public final SettingsActivity activity;

    public SettingsLogoutClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        ImageLoader.logout(this.activity, false);
    }
}
