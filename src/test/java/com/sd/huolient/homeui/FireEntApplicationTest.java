/*
 * Runs under the Application declared in the manifest, because no @Config names another. Checks
 * that the app publishes itself through both static references. Also checks that WsService is
 * started when the first activity comes up and again when the app returns from the background, and
 * that the current activity is tracked.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import app.base.AppState;

import com.sd.huolient.FireEntApplication;
import com.sd.wsmanager.WsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The process start: the app's own Application. */
@RunWith(RobolectricTestRunner.class)
public class FireEntApplicationTest {
    @Test
    public void everyReturnToTheForegroundStartsThePushService() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, FireEntApplication.instance);
        assertSame(app, AppState.application);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The first activity reaching the foreground starts WsService.
        assertEquals(WsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(screen.get(), FireEntApplication.instance.getCurrentActivity());
        // Stopping and restarting the same screen takes the app to the background and back.
        screen.pause().stop();
        screen.restart().start().resume();
        // Exactly one more start follows the return, and the queue is empty right after it.
        assertEquals(WsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
