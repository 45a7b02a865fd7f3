/*
 * Drives the register screen through its username and password fields and its buttons against
 * Backend, which is started fresh before each test and stopped after it, then checks what AppState
 * keeps. A successful register or login finishes the activity with RESULT_OK and leaves the user
 * logged in; a refused login shows a toast and keeps the screen open.
 */
package com.sd.huolient.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import app.base.AppState;
import app.network.Backend;

import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Register / log in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserRegisterActivityTest {
    private UserRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Built after Backend.start, so any request the activity makes during setup has a server
        // to reach.
        activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Both fields are filled before the click, so the click handler reads the values just set;
     * button is the id of the register or login button.
     */
    private void submit(String name, String password, int button) {
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(button).performClick();
    }

    @Test
    public void registeringStoresTheNewUserWithItsInfoAndCloses() throws Exception {
        submit("新用户", "pw1234", R.id.register);
        // Registration is answered asynchronously, so the test waits for the activity to finish
        // instead of asserting right after the click.
        Backend.idleUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppState.isLoggedIn(activity));
        assertEquals("新用户", AppState.getUserInfo(activity).getUsername());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        submit("小雨", "wrong", R.id.login);
        // A refusal shows only as a toast, so the wait is on its exact text; the asserts after it
        // check that a failed login neither logs in nor closes the screen.
        Backend.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppState.isLoggedIn(activity));
        assertFalse(activity.isFinishing());

        // The same activity stays usable after a refusal: a second submit with the right password
        // logs in and finishes it.
        submit("小雨", "123456", R.id.login);
        Backend.idleUntil(() -> activity.isFinishing());
        assertEquals("小雨", AppState.getUserInfo(activity).getUsername());
    }
}
