/*
 * Checks the settings screen with a seeded user logged in. Logging out must clear the logged-in
 * state and finish the screen. The terms entry must open TermsActivity with the terms page of the
 * running test backend.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.base.AppState;
import app.network.Backend;

import com.sd.huolient.R;
import com.sd.huolient.user.TermsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings: the user terms and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        // setUp runs before each test, so every test gets a freshly started backend, a fresh login
        // and a new activity.
        Backend.start();
        Backend.logIn("小雨", "123456");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void logOutClearsTheUserAndCloses() {
        // Checking the logged-in state first shows that the false result after the click comes
        // from the click.
        assertTrue(AppState.isLoggedIn(activity));
        activity.findViewById(R.id.settings_logout).performClick();
        assertFalse(AppState.isLoggedIn(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsOpenTheBackendsTermsPage() {
        activity.findViewById(R.id.settings_terms).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL is built from the test backend's base URL, so it matches wherever the
        // server is running.
        assertEquals(Backend.server.url() + "/page/terms", next.getStringExtra(TermsActivity.EXTRA_URL));
    }
}
