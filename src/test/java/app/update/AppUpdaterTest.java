/*
 * Exercises the update flow under Robolectric against the local Backend. setUp fetches the server
 * config into AppState, whose new APK URL the tests use, and grants the storage permission. The
 * tests open the update dialog or an ApkDownloader, then act as the system download manager: they
 * mark the queued request successful, broadcast completion and check the install intent that
 * follows. The forced-update test instead denies the permission and checks that the dialog stays
 * usable and can only quit. tearDown stops the Backend after each test.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;

/** The update dialog (AppUpdater.showUpdateDialog, a public call: nothing in the code names a newer version). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdaterTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The Backend must be running before requestConfig below, since the config is fetched from
        // it.
        Backend.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme is set before setup() runs onCreate, so the activity's views are created under
        // it.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        VideoApi.requestConfig(activity, new ApiCallback<ConfigBean>(activity) {
            @Override
            public void onSuccess(ConfigBean config) {
                AppState.setConfig(activity, config);
            }
        });
        // requestConfig answers asynchronously. Without this wait, the tests'
        // getConfig(...).getNew_apk_url() calls would find no config.
        Backend.idleUntil(() -> AppState.getConfig(activity) != null);
        // Granted up front; the forced-update test denies it again to reach the permission
        // request.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void upgradeDownloadsTheNewApkAndInstallsItThroughTheFileProvider() throws Exception {
        // Not forced (false), version "2.0", which the title shows with a V prefix.
        AppUpdater.showUpdateDialog(activity, false, "2.0", "修复问题");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V2.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // Idling the main looper runs the work posted by the click, after which exactly one
        // download request is queued.
        shadowOf(Looper.getMainLooper()).idle();

        // The system's download manager: fetch what was asked, then announce the end.
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        String url = AppState.getConfig(activity).getNew_apk_url();
        assertEquals(url, request.getUri().toString());
        // The shadow download manager fetches nothing, so the test downloads the URL itself with
        // OkHttp. It writes the bytes to the request's destination, creating the parent directory
        // first.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            Files.write(apk.toPath(), response.body().bytes());
        }
        // The status is set before the broadcast, so the request already reports success when
        // completion is announced.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("下载完成", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's authority is the FileProvider's, so the installer is handed a content URI
        // rather than a file path.
        assertEquals("com.sd20241216.huolient.filesprovider", install.getData().getAuthority());
        assertTrue(apk.getName().endsWith(".apk"));
        // Opening the download as a zip and finding AndroidManifest.xml checks that real APK bytes
        // were written.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("AndroidManifest.xml") != null);
        }
    }

    @Test
    public void theApkDownloaderInstallsTheFileItDownloaded() throws Exception {
        // FileProvider keeps the storage root of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Constructing the downloader is enough to queue the request; the instance is not kept. No
        // file is written here, only success is reported.
        new ApkDownloader(activity, AppState.getConfig(activity).getNew_apk_url(), "update.apk");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sd20241216.huolient.filesprovider", install.getData().getAuthority());
        // The URI path ends in the file name given to the constructor, under a huolient/download
        // directory.
        assertTrue(install.getData().getPath().endsWith("/huolient/download/update.apk"));
    }

    @Test
    public void aForcedUpdateCannotBeClosedOnlyQuit() {
        // Forced (true): the dialog must offer no way to close it.
        AppUpdater.showUpdateDialog(activity, true, "2.0", "必须升级");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.close).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        TextView quit = dialog.findViewById(R.id.cancel);
        assertEquals("退出", quit.getText().toString());
        // Upgrading without the storage permission leaves the buttons usable.
        shadowOf((Application) activity.getApplicationContext()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.ok).performClick();
        // The click's permission request is answered with a denial, reusing the request code and
        // permissions the shadow recorded.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quit.isEnabled());
        assertTrue(dialog.findViewById(R.id.ok).isEnabled());
        // The quit button finishes the activity.
        quit.performClick();
        assertTrue(activity.isFinishing());
    }
}
