/*
 * Runs WsService against a local PushServer with a user logged in through Backend, and follows
 * pushed frames to the banner activity and the notifications they raise. Robolectric only records
 * the services the app starts, so runStarts delivers them to one ServiceController, creating it on
 * the first start. Tests count the push server's connections per uid and wait for asynchronous
 * results with Backend.idleUntil.
 */
package com.sd.wsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;
import backend.PushServer;

import com.google.gson.JsonObject;
import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.homeui.SettingsActivity;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.user.UserRegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WsServiceTest {
    /**
     * Local push server whose url() is handed to WsService before any service starts.
     */
    private PushServer push;
    private Application app;
    /**
     * Null until runStarts sees the first start; tearDown destroys it only if it was created.
     */
    private ServiceController<WsService> service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        push = PushServer.start();
        // Set before any service is built, so every connection goes to the local push server.
        WsService.url = push.url();
        app = RuntimeEnvironment.getApplication();
        Backend.logIn("小雨", "123456");
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the servers stop.
        if (service != null) service.destroy();
        push.stop();
        Backend.stop();
    }

    /** Hands each start the app asked for to the one running service, as Android does. */
    private void runStarts() {
        Intent start;
        int id = 0;
        // Each recorded start must target WsService; start ids count up from 1 in the order the
        // starts were asked for.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(WsService.class.getName(), start.getComponent().getClassName());
            // Only the first start creates the service; later ones reach the same instance through
            // startCommand.
            if (service == null) service = Robolectric.buildService(WsService.class, start).create();
            service.withIntent(start).startCommand(0, ++id);
        }
    }

    private Intent nextBanner() throws InterruptedException {
        Intent[] banner = new Intent[1];
        // The banner starts asynchronously after a push, so the wait polls for the next started
        // activity and keeps it in a one-element array the lambda can write to.
        Backend.idleUntil(() -> (banner[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PushMessageDialogActivity.class.getName(), banner[0].getComponent().getClassName());
        return banner[0];
    }

    @Test
    public void aGiftFrameShowsTheBannerOverOneConnection() throws Exception {
        // the app comes to the foreground (the Application starts the service), then the splash starts it again
        Robolectric.buildActivity(Activity.class).setup();
        WsService.start(app);
        runStarts();
        Backend.idleUntil(() -> push.connections("10001") == 1);
        // A second start once the connection exists must not open another; the count for uid 10001
        // is still 1 after the push.
        WsService.start(app);
        runStarts();

        JsonObject gift = new JsonObject();
        gift.addProperty("id", "g1");
        gift.addProperty("num", "5");
        // push returns how many connections received the frame, here the single one.
        assertEquals(1, push.push("10001", AppState.MSG_RECEIVE_GIFT, gift));
        PushMessageDialogActivity banner = Robolectric.buildActivity(PushMessageDialogActivity.class, nextBanner()).setup().get();
        // The banner text ends with the gift's num, 5, and its receive button is visible.
        assertEquals("\u2716\ufe0f5", ((TextView) banner.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.receive).getVisibility());
        assertEquals(1, push.connections("10001"));
        // Three seconds later the banner has finished itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(banner.isFinishing());
    }

    /** A log out and a login in the running app hand the push over to the new user (or to none). */
    @Test
    public void thePushFollowsALogoutAndALogin() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        runStarts();
        Backend.idleUntil(() -> push.connections("10001") == 1);

        // Logging out from settings asks for a service start; once it is delivered, the connection
        // for uid 10001 closes.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_logout).performClick();
        runStarts();
        Backend.idleUntil(() -> push.connections("10001") == 0);

        UserRegisterActivity login = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("阿杰");
        ((TextView) login.findViewById(R.id.password)).setText("abc123");
        login.findViewById(R.id.login).performClick();
        // Login finishes asynchronously, and its service starts are delivered only after that; the
        // connection then moves to uid 10002, and a push there reaches one connection.
        Backend.idleUntil(login::isFinishing);
        runStarts();
        Backend.idleUntil(() -> push.connections("10002") == 1);
        assertEquals(1, push.push("10002", AppState.MSG_RECEIVE_GIFT, new JsonObject()));
    }

    @Test
    public void aSystemMessageOpensTheSendersPageFromBannerAndNotification() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        runStarts();
        Backend.idleUntil(() -> push.connections("10001") == 1);

        JsonObject message = new JsonObject();
        message.addProperty("uid", "10002");
        message.addProperty("text", "阿杰 关注了你");
        // A system message carrying a uid both starts the banner and posts a notification with the
        // same text.
        push.push("10001", AppState.MSG_RECEIVE_SYS, message);
        PushMessageDialogActivity banner = Robolectric.buildActivity(PushMessageDialogActivity.class, nextBanner()).setup().get();
        assertEquals("阿杰 关注了你", ((TextView) banner.findViewById(R.id.text)).getText().toString());
        // Tapping the banner opens PersonalCenterActivity for the message's uid.
        banner.findViewById(R.id.container).performClick();
        Intent page = shadowOf(banner).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra("uid"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("阿杰 关注了你", shadowOf(notification).getContentText().toString());
        // Firing the notification's content intent and idling the looper opens the same page from
        // the application context.
        notification.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("10002", tapped.getStringExtra("uid"));
    }

    /** Without a user's page the banner opens the Kuaishou profile, or offers that app's download. */
    @Test
    public void aBannerWithoutAPageOpensTheProfileLinkOrDownloadsTheApp() throws Exception {
        // Fetches the config from Backend and stores it in AppState, waiting until it is there;
        // its download URL is checked below.
        VideoApi.requestConfig(app, new ApiCallback<ConfigBean>(app) {
            @Override
            public void onSuccess(ConfigBean config) {
                AppState.setConfig(app, config);
            }
        });
        Backend.idleUntil(() -> AppState.getConfig(app) != null);
        // Grants storage write permission before the download is offered.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PushMessageDialogActivity.startWithText(app, "", "ks9", "快来看我的直播", null, true);
        PushMessageDialogActivity banner = Robolectric.buildActivity(PushMessageDialogActivity.class, nextBanner()).setup().get();

        // With no app resolving the profile link, a tap shows a dialog asking to install it, and
        // accepting enqueues a DownloadManager request for the config's download URL.
        banner.findViewById(R.id.container).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有安装快手，是否要安装", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(AppState.getConfig(app).getKs_app_url(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        Intent profile = new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://profile/ks9"));
        ResolveInfo kwai = new ResolveInfo();
        kwai.activityInfo = new ActivityInfo();
        kwai.activityInfo.packageName = "com.smile.gifmaker";
        kwai.activityInfo.name = "ProfileActivity";
        kwai.activityInfo.applicationInfo = new ApplicationInfo();
        // Once a package resolves the profile intent, the same tap starts it with the profile URI
        // that carries the id passed to startWithText.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(profile, kwai);
        banner.findViewById(R.id.container).performClick();
        assertEquals(profile.getData(), shadowOf(banner).getNextStartedActivity().getData());
    }
}
