/*
 * Covers the invite screens. ShareActivity loads the user's invite code asynchronously, shows it
 * with notes and a QR bitmap, copies an invite link to the clipboard and saves a poster only after
 * the storage permission is granted. ShareKanActivity picks its rules text and link from the type
 * extra in its intent. Results are read through the clipboard service and the latest toast.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.Backend;

import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareActivityTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the text of the first clipboard item; if nothing was copied, getPrimaryClip gives
     * null and the call fails the test.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void showsTheCodeAndNotesAndCopiesTheLink() throws Exception {
        Backend.logIn("小雨", "123456");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // An empty code field means the backend's answer has not been bound yet, so the poll waits
        // for any text.
        Backend.idleUntil(() -> text(activity, R.id.share_code).length() > 0);
        assertEquals("A10001", text(activity, R.id.share_code));
        assertEquals("好友填写你的邀请码，你可获得奖励多邀多得", text(activity, R.id.note2));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode)).getDrawable()).getBitmap());
        activity.findViewById(R.id.copy_link).performClick();
        // The copied link carries the logged-in user's uid, 10001.
        assertEquals(Backend.server.url() + "/page/app?uid=10001", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingThePosterNeedsTheStoragePermission() throws Exception {
        Backend.logIn("小雨", "123456");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Backend.idleUntil(() -> text(activity, R.id.share_code).length() > 0);
        activity.findViewById(R.id.save_qrcode).performClick();
        // With no permission granted, the first click only requests it; the test answers the
        // request as denied and expects the hint toast.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("若图片未保存，请在设置中开启存储权限", ShadowToast.getTextOfLatestToast());

        // Granting the permission on the shadow application lets the second click save without a
        // new request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.save_qrcode).performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("图片保存为："));
        // The toast is a six-character prefix followed by the saved path, so substring(6) leaves
        // the path, and that file must not be empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(6)).length() > 0);
    }

    @Test
    public void thePosterLinksTheDownloadPageWithItsTypeAndTheUser() throws Exception {
        // SignedIn.as also stores the config and user info, as after the splash screen, before
        // this screen is built.
        SignedIn.as("小雨", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareKanActivity.class).putExtra(ShareKanActivity.EXTRA_TYPE, ShareKanActivity.TYPE_SHARE);
        ShareKanActivity activity = Robolectric.buildActivity(ShareKanActivity.class, intent).setup().get();
        assertEquals("分享规则说明：\r\n分享给好友，好友注册后你可获得奖励。", text(activity, R.id.kan_qa));
        activity.findViewById(R.id.copy_link).performClick();
        // With TYPE_SHARE the link carries type=2 ahead of the uid.
        assertEquals(Backend.server.url() + "/page/app?type=2&uid=10001", clipboard());

        // Built without an intent, so it has no type extra, and the test expects the other rules
        // text.
        ShareKanActivity kan = Robolectric.buildActivity(ShareKanActivity.class).setup().get();
        assertTrue(text(kan, R.id.kan_qa).startsWith("砍价规则说明："));
    }
}
