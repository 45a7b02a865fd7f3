/*
 * Checks the main screen under the app's own Application. The local backend is started, and a
 * MainActivity set up, before each test. Helpers collect every TextView under a view, read the
 * drawer's user name, and click a view and return the activity it started. The tests cover: the
 * title strip and pager, including the tab restored on a new instance; logging in through the
 * register screen and out through settings; the refusals shown when logged out; where each drawer
 * entry leads; and how a scan result is handled.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.download.ui.TaskFragment;
import app.network.Backend;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.longvideo.YouSearchActivity;
import com.sd.huolient.user.UserRegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen: its title strip, the drawer and the scan result (the app's own Application, which the user's page reads). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so the tests can pause, resume or destroy this same instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Walks depth-first in child order, so each parent's TextView comes before those of its
     * children and siblings keep their layout order.
     */
    private static void textViews(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private String userName() {
        return ((TextView) main.findViewById(R.id.drawer_user_name)).getText().toString();
    }

    /**
     * Returns null when the click started no activity.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void titleStripShowsTheFourTabsAndPagesThePager() throws Exception {
        List<TextView> titles = new ArrayList<>();
        textViews(main.findViewById(R.id.magic_indicator), titles);
        List<String> texts = new ArrayList<>();
        for (TextView title : titles) texts.add(title.getText().toString());
        // The four tab titles in the strip's order.
        assertEquals(List.of("美女", "视频", "更多", "福利"), texts);

        // The clickable tab is the title's grandparent; the fourth tab, 福利, maps to page 3.
        View welfare = (View) titles.get(3).getParent().getParent();
        welfare.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // On the welfare page the task search box shows and the top indicator is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.task_search_box).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.magic_indicator_top0).getVisibility());
        ImageView icon = welfare.findViewById(R.id.title_img);
        // The selected tab shows the colored task icon, while the unselected first tab shows its
        // gray icon.
        assertEquals(R.mipmap.main_tab_task, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon = ((View) titles.get(0).getParent()).findViewById(R.id.title_img);
        assertEquals(R.mipmap.main_tab_beauty_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the tasks tab's load and its spinner's reset done before the screen goes
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof TaskFragment) Backend.idleUntil(() -> ((TaskFragment) page).adapter.getData().size() > 2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The old screen is destroyed and a new MainActivity opens on page 3, so the last tab
        // survives the instance.
        controller.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("the last tab restored", 3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void headerLogsInThroughTheRegisterScreenAndSettingsLogsOut() throws Exception {
        assertEquals("未登录", userName());
        // While logged out, tapping the header name opens the register screen.
        Intent register = click(R.id.drawer_user_name);
        assertEquals(UserRegisterActivity.class.getName(), register.getComponent().getClassName());
        // The register screen is built from the very intent that main started.
        UserRegisterActivity login = Robolectric.buildActivity(UserRegisterActivity.class, register).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("小雨");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // Login counts as done once the register screen finishes itself.
        Backend.idleUntil(login::isFinishing);
        // The header shows the new user only after main passes through pause and resume.
        controller.pause().resume();
        assertEquals("小雨", userName());
        Intent ownPage = click(R.id.drawer_user_head);
        assertEquals(PersonalCenterActivity.class.getName(), ownPage.getComponent().getClassName());
        // The own-page intent carries the logged-in user's uid, 10001, as a String extra.
        assertEquals("10001", ownPage.getStringExtra("uid"));

        Intent settings = click(R.id.drawer_settings);
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        settingsScreen.findViewById(R.id.settings_logout).performClick();
        // After logout in settings, a pause and resume brings the header back to 未登录.
        controller.pause().resume();
        assertEquals("未登录", userName());
    }

    @Test
    public void memberWalletAndAgentEntriesAreRefusedWhenLoggedOut() {
        // Each of these entries starts nothing while logged out and shows an AlertDialog instead,
        // which is dismissed before the next entry is tried.
        for (int id : new int[]{R.id.drawer_member, R.id.drawer_wallet, R.id.drawer_collect}) {
            assertNull(click(id));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            offer.dismiss();
        }
    }

    @Test
    public void drawerOpensItsScreensIncludingThoseNothingElseStarts() {
        assertEquals(YouSearchActivity.class.getName(), click(R.id.drawer_service).getComponent().getClassName());
        assertEquals(ShareActivity.class.getName(), click(R.id.drawer_share).getComponent().getClassName());
        // The storage permission is held from here on, so the message entry and the ones after it
        // are checked with it granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(MessageActivity.class.getName(), click(R.id.drawer_message).getComponent().getClassName());
        assertEquals(MyFavoriteActivity.class.getName(), click(R.id.drawer_favorite).getComponent().getClassName());
        assertEquals(FireActivity.class.getName(), click(R.id.drawer_fire).getComponent().getClassName());
        Intent kan = click(R.id.drawer_kan);
        assertEquals(ShareKanActivity.class.getName(), kan.getComponent().getClassName());
        // EXTRA_TYPE tells the share screen which kind to open; here it must be TYPE_KAN.
        assertEquals(ShareKanActivity.TYPE_KAN, kan.getIntExtra(ShareKanActivity.EXTRA_TYPE, 0));
    }

    @Test
    public void scanResultOpensAUrlAndToastsTextOrFailure() {
        // The camera permission is granted first, and the scan entry then opens QrCodeActivity.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent scan = click(R.id.drawer_scan);
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, scan).setup().get();
        List<TextView> shown = new ArrayList<>();
        textViews(scanner.findViewById(android.R.id.content), shown);
        // The scanner's first TextView in tree order holds the framing prompt.
        assertTrue(shown.get(0).getText().toString().startsWith("将二维码放入框内"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Robolectric's package manager knows no handler for the view intent until this
        // ResolveInfo is registered, so the URL result has an activity to open.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
        // -1 is Activity.RESULT_OK. Result type 1 with an http URL is opened as ACTION_VIEW on
        // that address.
        shadowOf(main).receiveResult(scan, -1, new Intent().putExtra("result_type", 1).putExtra("result_string", "http://example.com/a"));
        assertEquals(view.getData(), shadowOf(main).getNextStartedActivity().getData());

        // The same type with text that is not a URL is shown in a toast after the 解析结果: prefix.
        shadowOf(main).receiveResult(scan, -1, new Intent().putExtra("result_type", 1).putExtra("result_string", "二维码文字"));
        assertEquals("解析结果:二维码文字", ShadowToast.getTextOfLatestToast());
        // Type 2, with no string, gives the failure toast.
        shadowOf(main).receiveResult(scan, -1, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }
}
