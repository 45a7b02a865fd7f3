/*
 * Sets up its layout, the default status bar and a toolbar with the personal_back arrow and a back
 * handler, then attaches listeners to two rows. settings_terms goes to SettingsTermsClickListener
 * and settings_logout to SettingsLogoutClickListener, and each listener is given this activity.
 */
package com.sd.huolient.homeui;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.home.SettingsLogoutClickListener;
import app.home.SettingsTermsClickListener;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * Settings from the drawer: the user terms, and logging out.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and the
        // listener calls throw.
        setContentView(R.layout.settings_activity);
        initStatusBarDefault();
        setToolbarTitle("设置");
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.mipmap.personal_back);
        setToolbarBackClick();
        findViewById(R.id.settings_terms).setOnClickListener(new SettingsTermsClickListener(this));
        findViewById(R.id.settings_logout).setOnClickListener(new SettingsLogoutClickListener(this));
    }
}
