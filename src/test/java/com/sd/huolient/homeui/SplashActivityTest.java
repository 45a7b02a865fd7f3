/*
 * Drives the splash screen to the main screen. Before each test the backend is started, the stored
 * config is cleared and storage permission is granted. launch then advances the main looper in 100
 * ms steps until the splash starts the next activity. Some tests point VideoApi at a MockWebServer
 * to simulate a failing or slow backend, checking the three tries, the forced exit after 8 s and
 * that the main screen is started only once. The last test checks that a subscription handed to
 * the screen ends with it.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.base.AppState;
import app.network.Backend;
import app.network.VideoApi;

import com.google.gson.JsonObject;
import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The launch: splash screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashActivityTest {
    /**
     * Set only by answering; tearDown shuts it down when a test used it.
     */
    private MockWebServer answers;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Clearing the stored config means any config present after a launch came from that
        // launch's request.
        AppState.setConfig(RuntimeEnvironment.getApplication(), null);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws IOException {
        Backend.stop();
        if (answers != null) answers.shutdown();
    }

    /** Points the app at a backend that gives the answers the test enqueues. */
    private MockWebServer answering(MockResponse... responses) throws IOException {
        answers = new MockWebServer();
        for (MockResponse response : responses) answers.enqueue(response);
        answers.start();
        VideoApi.baseUrl = answers.url("").toString().replaceAll("/$", "");
        return answers;
    }

    /** Runs the splash until it starts the next screen; returns that intent and the time it took. */
    static Intent launch(long[] millis) throws InterruptedException {
        // Package-visible so other tests can reach the main screen the same way.
        return launch(Robolectric.buildActivity(SplashActivity.class).setup().get(), millis);
    }

    private static Intent launch(SplashActivity splash, long[] millis) throws InterruptedException {
        Intent next;
        long waited = 0;
        // getNextStartedActivity gives null until the splash starts something, and it removes the
        // intent it returns, so the loop ends on the first start.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            // waited counts looper time, so the limit is 200 steps of 100 ms.
            assertTrue("no start after " + waited + " ms", waited < 20_000);
            // idleFor moves the paused main looper's clock forward by 100 ms and runs what is due,
            // so the splash's timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waited += 100;
            // A short real sleep gives background network threads time to deliver answers between
            // steps; looper time runs far ahead of wall time.
            Thread.sleep(5);
        }
        assertTrue(splash.isFinishing());
        // When millis is given it receives the looper time it took, so tests can check timing.
        if (millis != null) millis[0] = waited;
        return next;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void splashReachesTheMainScreenWithItsFourTabsAndTheNotice() throws Exception {
        // Without a login, the test expects the main screen to show the notice dialog and the
        // drawer to show the not-logged-in name.
        Intent next = launch(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppState.getConfig(RuntimeEnvironment.getApplication()).getNotice().contains("公告"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("未登录", text(main, R.id.drawer_user_name));
    }

    @Test
    public void aLoggedInLaunchStoresTheUserInfoAndTheNextLaunchReportsTheImageDomain() throws Exception {
        Backend.logIn("小雨", "123456");
        // The first logged-in launch stores the user info with money 88.50 and sends no
        // image-domain report; the second launch must post exactly one report for the backend's
        // check image, with status 200.
        launch(null);
        assertEquals("88.50", AppState.getUserInfo(RuntimeEnvironment.getApplication()).getMoney());
        assertEquals(0, Backend.server.table("img_reports").size());
        launch(null);
        Backend.idleUntil(() -> Backend.server.table("img_reports").size() == 1);
        JsonObject report = Backend.server.table("img_reports").get(0).getAsJsonObject();
        assertEquals(Backend.server.url() + "/media/pic/check.png", report.get("url").getAsString());
        assertEquals("200", report.get("statusCode").getAsString());
    }

    @Test
    public void withTheBackendDownTheSplashStillGoesOnAfterItsThreeTries() throws Exception {
        // Three 503 answers: the test expects exactly three config requests, then a start of the
        // main screen without any config.
        MockWebServer server = answering(new MockResponse().setResponseCode(503),
                new MockResponse().setResponseCode(503), new MockResponse().setResponseCode(503));
        long[] waited = new long[1];
        Intent next = launch(waited);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finishing under 8000 ms of looper time shows that the three failures ended the splash,
        // not the forced exit.
        assertTrue("before the forced exit", waited[0] < 8000);
        assertEquals(3, server.getRequestCount());
        assertNull(AppState.getConfig(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertNull("no notice without a config", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theForcedExitStartsTheMainScreenOnceEvenWhenTheDailyConfigComesLater() throws Exception {
        // The header delay is 3 s of real time, while each 100 ms looper step costs only about 5
        // ms of wall time, so the 8 s looper deadline passes before the answer arrives.
        MockWebServer server = answering(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{}}").setHeadersDelay(3, TimeUnit.SECONDS));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long[] waited = new long[1];
        launch(splash, waited);
        assertTrue("forced after 8 s", waited[0] >= 8000);
        Backend.idleUntil(() -> AppState.getConfig(splash) != null);
        // The late config is stored, yet no second intent is queued, so the main screen was
        // started once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        RecordedRequest daily = server.takeRequest();
        assertEquals("/config/getDaily", daily.getPath());
        // The daily request's body must carry date= followed by eight digits.
        assertTrue(daily.getBody().readUtf8().matches(".*date=\\d{8}.*"));
    }

    @Test
    public void aSubscriptionTheScreenHoldsEndsWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The interval never completes, so it remains undisposed unless the screen disposes it.
        Disposable ticks = Observable.interval(1, TimeUnit.SECONDS).subscribe(tick -> { });
        splash.get().addDisposable(ticks);
        // The splash is run to its start before being destroyed, so destruction is checked after
        // its normal work.
        launch(splash.get(), null);
        splash.pause().stop().destroy();
        assertTrue(ticks.isDisposed());
    }

}
