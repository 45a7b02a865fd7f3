/*
 * Tests the static login and membership gates on ImageLoader. Each gate returns true when the
 * current user passes; otherwise it returns false and shows an AlertDialog whose positive button
 * opens the registration or membership screen. setUp builds a themed activity, gives AppState its
 * application and logs out, so every test starts as a guest. login stores a user with a chosen
 * vip_level.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.base.AppState;

import com.google.gson.Gson;
import com.sd.huolient.R;
import com.sd.huolient.beans.UserInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The login / membership gate in front of member screens (MainActivity, HomeFragment, PersonalCenterActivity...). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderGateTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        // Each Robolectric test gets a new Application, so AppState's static field is pointed at
        // this test's one.
        AppState.application = activity.getApplication();
        AppState.logout(activity);
    }

    private void login(String vipLevel) {
        // Gson's fromJson(String) reads leniently, so this JSON with single quotes and unquoted
        // keys parses; vip_level goes in as a string.
        AppState.setUserInfo(activity, new Gson().fromJson(
                "{uid:'5',auth_code:'abc',vip_level:'" + vipLevel + "'}", UserInfoBean.class));
    }

    /** Clicks the gate dialog's offer and returns the screen it opens. */
    private String acceptOffer() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work start the activity, whose class name is then read
        // from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guestIsStoppedAndOfferedTheLoginScreen() {
        assertFalse(ImageLoader.requireLogin(activity, "只有登录才能使用钱包功能", 0));
        assertEquals("com.sd.huolient.user.UserRegisterActivity", acceptOffer());
    }

    @Test
    public void loggedInNonMemberPassesLoginGateButNotMemberGate() {
        login("0");
        assertTrue(ImageLoader.checkLogin(activity, "请先登录", 0));
        // Passing a gate shows nothing: no dialog exists at all in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ImageLoader.checkVip(activity, "只有会员才能上传视频", 1));
        assertEquals("com.sd.huolient.homeui.MemberActivity", acceptOffer());
    }

    @Test
    public void memberLevelMustReachTheGatesLevel() {
        login("1");
        // Level 1 meets a gate of 1 but not one of 2. After logging in again at level 2, the
        // level-2 gate passes, so the user's level must be at least the gate's.
        assertTrue(ImageLoader.checkVip(activity, "只有会员才能查看对方QQ", 1));
        assertFalse(ImageLoader.checkPermission(activity, "只有年会员才能批量下载", 2));
        login("2");
        assertTrue(ImageLoader.checkPermission(activity, "只有年会员才能批量下载", 2));
    }
}
