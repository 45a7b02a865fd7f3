/*
 * Robolectric tests of DownloadManager2 and DownloadActivity against the Backend helper and
 * per-test MockWebServer instances. Each test creates downloads through the manager singleton and
 * waits on Backend.idleUntil until a status is reached. It then opens the activity and inspects
 * the downloading tab (page 0) and the downloaded tab (page 1) through their RecyclerView
 * adapters. The helper download lets the backend supply the link and runs to completion. prepare
 * points the download at a given URL, so responses can be scripted. row forces a layout pass, so
 * view holders exist before rows are clicked or read.
 */
package app.download.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;
import app.update.DownloadConfig;
import lib.downloader.DownloadStatus;
import lib.downloader.model.DownloadItem;
import lib.downloader.utils.DownloadRepository;
import lib.media.MediaProbe;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.longvideo.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The downloads (DownloadManager2) and the two tabs of the download manager that list them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The singleton is shared by every test; each test uses its own video ids and file names.
     */
    private final DownloadManager2 manager = DownloadManager2.getInstance();
    /**
     * Direct-link server, created only by the tests that need one and shut down in tearDown.
     */
    private MockWebServer stream;
    /**
     * serveSlowly's dispatcher waits on this latch, so no bytes flow until the test has seen the
     * running row. Because JUnit makes a new instance for each test, every test starts with the
     * latch closed.
     */
    private final CountDownLatch shown = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // Starts the backend and logs in before each test; backend-resolved links and the
        // my-downloads query go through it.
        Backend.start();
        Backend.logIn("小雨", "123456");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
        // Opens the latch before shutdown, so a dispatcher thread still blocked in await can
        // return.
        shown.countDown();
        if (stream != null) stream.shutdown();
    }

    @Test
    public void aVideoDownloadsToTheEndAndMovesToTheDownloadedTab() throws Exception {
        // The whole download runs before any UI exists, so the activity opens with it already
        // finished.
        DownloadItem item = download("y1", "dl1.mp4");
        // the stand-in's link, rewritten to the video-only stream
        assertTrue(item.getUrl(), item.getUrl().contains("/stream.php?video_id=y1&format_id=247"));
        assertFalse(item.getUrl().contains("down=1"));

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // A finished download no longer appears in the downloading tab.
        assertEquals(0, rows(list(activity, DownloadingFragment.class)));
        // showPage idles the main looper, so the downloaded tab's fragment is attached and its
        // list filled.
        showPage(activity, 1);
        RecyclerView downloaded = list(activity, DownloadedFragment.class);
        assertEquals(1, rows(downloaded));
        assertEquals("爵士舞基础教学", text(row(downloaded, 0), R.id.download_name));
        // download passes 750 seconds as the duration; 12 × 60 + 30 gives the 12:30 shown here.
        assertEquals("12:30", text(row(downloaded, 0), R.id.download_timestamp));
        assertEquals("共1个视频", text(activity.getWindow().getDecorView(), R.id.download_summary));
        // the finished download is reported to the backend
        assertTrue(myDownloads().contains("y1"));
    }

    @Test
    public void aDownloadedAudioTrackIsMuxedIntoTheVideo() throws Exception {
        File audio = new File(DownloadConfig.downloadDir, "y6.mp3");
        // Fetches y6's audio track first, saving it as y6.mp3 in the download directory.
        manager.downloadAudio(Backend.server.url() + "/stream.php?video_id=y6&format_id=140", "y6", "140");
        Backend.idleUntil(audio::exists);
        download("y6", "dl10.mp4");
        // Downloading the video then merges the track and deletes it; the result has at least two
        // streams.
        assertFalse(audio.exists());
        assertTrue(MediaProbe.getMediaInformation(new File(DownloadConfig.downloadDir, "dl10.mp4").getPath()).getStreams().size() >= 2);
    }

    @Test
    public void aTrackThatCannotBeMuxedIsKeptAndToldOf() throws Exception {
        File audio = new File(DownloadConfig.downloadDir, "y7.mp3");
        audio.getParentFile().mkdirs();
        // Three bytes are not valid audio, so merging must fail: a toast reports the failure, the
        // track is kept, and no .marge.mp4 file is left behind.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        download("y7", "dl11.mp4");
        assertEquals("音频合成失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.exists());
        assertFalse(new File(DownloadConfig.downloadDir, "dl11.mp4.marge.mp4").exists());
    }

    @Test
    public void aRunningDownloadPausesAndResumesFromItsRow() throws Exception {
        // Each response waits on the latch, so the row can be checked in its running state before
        // any byte is sent.
        byte[] body = serveSlowly();
        int id = prepare("zz1", "dl2.mp4", stream.url("/slow.mp4").toString());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView downloading = list(activity, DownloadingFragment.class);
        // Waits for the row's pause label (暂停) before releasing the server.
        Backend.idleUntil(() -> "暂停".contentEquals(status(downloading).getText()));
        // Releases the server, which now sends 4 KB every 100 ms.
        shown.countDown();
        // At least one byte must arrive so that the pause has a non-zero offset to resume from.
        Backend.idleUntil(() -> manager.getDownloadInfo(id).getProgress().currentBytes > 0);

        // The first tap pauses the download, and the label becomes continue (继续).
        status(downloading).performClick();
        Backend.idleUntil(() -> "继续".contentEquals(status(downloading).getText()));
        // the server gave no size: a paused download is not counted as downloaded
        showPage(activity, 1);
        assertEquals(0, rows(list(activity, DownloadedFragment.class)));
        showPage(activity, 0);

        // The second tap resumes, and completion turns the label into play (播放).
        status(downloading).performClick();
        Backend.idleUntil(() -> "播放".contentEquals(status(downloading).getText()));
        // The file must equal the served bytes exactly, so the resumed bytes were appended at the
        // right offset.
        assertArrayEquals(body, Files.readAllBytes(new File(DownloadConfig.downloadDir, "dl2.mp4").toPath()));
        // The first request is the initial fetch. The second is the resume, whose Range must start
        // above byte 0.
        stream.takeRequest();
        String range = stream.takeRequest().getHeader("Range");
        assertTrue(range, range.matches("bytes=[1-9]\\d*-"));
    }

    @Test
    public void aDownloadedVideoIsDeletedWithItsFile() throws Exception {
        DownloadItem item = download("y2", "dl3.mp4");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        showPage(activity, 1);
        RecyclerView downloaded = list(activity, DownloadedFragment.class);
        // The close button asks for confirmation first; confirm taps the dialog's positive button.
        row(downloaded, 0).findViewById(R.id.download_close).performClick();
        confirm();
        assertEquals(0, rows(downloaded));
        assertFalse(new File(DownloadConfig.downloadDir, "dl3.mp4").exists());
        assertNull(DownloadRepository.getDownload(item.getId()));
        // With no downloads left, the tab hides its header.
        assertEquals(View.GONE, fragment(activity, DownloadedFragment.class).getView().findViewById(R.id.download_header).getVisibility());
    }

    @Test
    public void editModeSelectsAllForDeletingAndBackLeavesItFirst() throws Exception {
        download("y3", "dl4.mp4");
        download("y4", "dl5.mp4");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        showPage(activity, 1);
        // Outside edit mode, delete opens no dialog.
        activity.findViewById(R.id.download_delete).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // download_manager enters edit mode, which shows the footer.
        activity.findViewById(R.id.download_manager).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_footer).getVisibility());
        // Back leaves edit mode first rather than closing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.download_footer).getVisibility());

        activity.findViewById(R.id.download_manager).performClick();
        activity.findViewById(R.id.download_delete).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // nothing selected yet
        TextView select = activity.findViewById(R.id.download_select);
        // Select all; the button then offers select none (全不选).
        select.performClick();
        assertEquals("全不选", select.getText().toString());
        activity.findViewById(R.id.download_delete).performClick();
        confirm();
        assertEquals(0, rows(list(activity, DownloadedFragment.class)));
        assertFalse(new File(DownloadConfig.downloadDir, "dl4.mp4").exists());
        // Back now finishes the activity, which shows that the deletion also left edit mode.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editModeChecksStayWithTheirRowsThroughAReloadAndARemoval() throws Exception {
        download("y8", "dl12.mp4");
        download("y9", "dl13.mp4");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        showPage(activity, 1);
        activity.findViewById(R.id.download_manager).performClick();
        // A third download finishes while edit mode is on; leaving the tab and coming back reloads
        // the grid.
        download("y10", "dl14.mp4"); // finished while the grid is in edit mode
        showPage(activity, 0);
        showPage(activity, 1);
        RecyclerView downloaded = list(activity, DownloadedFragment.class);
        assertEquals(3, rows(downloaded));
        // The middle row is the one expected to survive.
        String kept = ((DownloadItem) ((BaseQuickAdapter<?, ?>) downloaded.getAdapter()).getData().get(1)).getVideoId();
        // In edit mode, tapping row 2 checks it.
        row(downloaded, 2).performClick();
        // Row 0 is removed on its own, through its close button and its dialog.
        row(downloaded, 0).findViewById(R.id.download_close).performClick();
        confirm();
        // Keeps that removal's dialog so the next dialog can be told apart from it.
        Dialog removal = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.download_delete).performClick();
        assertNotSame(removal, ShadowDialog.getLatestDialog()); // the checked row is still checked
        // Confirming deletes the checked row and leaves only the middle one.
        confirm();
        assertEquals(1, rows(downloaded));
        assertEquals(kept, ((DownloadItem) ((BaseQuickAdapter<?, ?>) downloaded.getAdapter()).getData().get(0)).getVideoId());
    }

    @Test
    public void downloadingRowsGoOneAfterAnotherAndARebuiltTabStillFollowsTheDownloads() throws Exception {
        stream = new MockWebServer();
        // The first three requests get 500 and fail the three downloads; the fourth response is
        // served after the tab is rebuilt.
        for (int i = 0; i < 3; i++) stream.enqueue(new MockResponse().setResponseCode(500));
        stream.enqueue(new MockResponse().setBody("three"));
        for (int i = 0; i < 3; i++) {
            int id = prepare("zz" + (5 + i), "dl" + (15 + i) + ".mp4", stream.url("/" + i + ".mp4").toString());
            // Each download is prepared only after the one before it has failed, so the requests
            // meet the 500s in order.
            Backend.idleUntil(() -> manager.getDownloadInfo(id).getStatus() == DownloadStatus.FAILED);
        }
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView downloading = list(activity, DownloadingFragment.class);
        // The third row's name is the one that must remain after two removals.
        String last = text(row(downloading, 2), R.id.download_name);
        row(downloading, 0).findViewById(R.id.download_close).performClick();
        confirm();
        row(downloading, 0).findViewById(R.id.download_close).performClick(); // the second row, moved up but not bound again
        confirm();
        assertEquals(1, rows(downloading));
        assertEquals(last, text(row(downloading, 0), R.id.download_name));

        Fragment tab = fragment(activity, DownloadingFragment.class);
        // Rebuilds the tab's view by detaching and reattaching it. The status tap that follows
        // must still start the remaining download, which gets the queued body and reaches the play
        // label.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        status(downloading).performClick();
        Backend.idleUntil(() -> "播放".contentEquals(status(downloading).getText()));
    }

    @Test
    public void aFailedDownloadIsRetriedFromItsRow() throws Exception {
        // 20,000 bytes from a seeded Random: the first request gets 404 and the retry gets this
        // body.
        byte[] body = new byte[20_000];
        new Random(2).nextBytes(body);
        stream = new MockWebServer();
        stream.enqueue(new MockResponse().setResponseCode(404));
        stream.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        int id = prepare("zz2", "dl6.mp4", stream.url("/gone.mp4").toString());
        Backend.idleUntil(() -> manager.getDownloadInfo(id).getStatus() == DownloadStatus.FAILED);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TextView status = status(list(activity, DownloadingFragment.class));
        // A failed row offers retry (重试).
        assertEquals("重试", status.getText().toString());
        status.performClick();
        Backend.idleUntil(() -> manager.getDownloadInfo(id).getStatus() == DownloadStatus.COMPLETED);
        assertArrayEquals(body, Files.readAllBytes(new File(DownloadConfig.downloadDir, "dl6.mp4").toPath()));
    }

    @Test
    public void theHeaderStartsAllStoppedDownloadsAndClearsThemAll() throws Exception {
        stream = new MockWebServer();
        // The two 500s fail both downloads in turn; the next two responses serve them after start
        // all.
        stream.enqueue(new MockResponse().setResponseCode(500));
        stream.enqueue(new MockResponse().setResponseCode(500));
        stream.enqueue(new MockResponse().setBody("one"));
        stream.enqueue(new MockResponse().setBody("two"));
        int first = prepare("zz3", "dl8.mp4", stream.url("/a.mp4").toString());
        Backend.idleUntil(() -> manager.getDownloadInfo(first).getStatus() == DownloadStatus.FAILED);
        int second = prepare("zz4", "dl9.mp4", stream.url("/b.mp4").toString());
        Backend.idleUntil(() -> manager.getDownloadInfo(second).getStatus() == DownloadStatus.FAILED);

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // With only stopped downloads, the header offers start all (全部开始).
        assertEquals("全部开始", text(activity.getWindow().getDecorView(), R.id.download_operation_text));
        activity.findViewById(R.id.download_operation).performClick();
        Backend.idleUntil(() -> manager.getDownloadInfo(first).getStatus() == DownloadStatus.COMPLETED
                && manager.getDownloadInfo(second).getStatus() == DownloadStatus.COMPLETED);

        // Once confirmed, clear removes every row, the stored records and the files.
        activity.findViewById(R.id.download_clear).performClick();
        confirm();
        assertEquals(0, rows(list(activity, DownloadingFragment.class)));
        assertTrue(DownloadRepository.findAll().isEmpty());
        assertFalse(new File(DownloadConfig.downloadDir, "dl8.mp4").exists());
    }

    @Test
    public void theLinkIsAskedAgainFiveSecondsAfterATransportFailure() throws Exception {
        // The backend link request goes to a server that drops the connection at once.
        MockWebServer down = new MockWebServer();
        down.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        String backend = VideoApi.baseUrl;
        // Strips the trailing slash that url("") returns.
        VideoApi.baseUrl = down.url("").toString().replaceAll("/$", "");
        manager.createDownload("y5", "22", DownloadConfig.downloadDir, "dl7.mp4", "", 60, "c1", "舞蹈频道", "街舞");
        int id = manager.getDownloadId("y5", "22");
        // Waits for the one failed link request.
        Backend.idleUntil(() -> down.getRequestCount() == 1);
        // Gives the background failure time to post to the main looper before the looper is idled.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // Advances 4.8 s of looper time, just short of five seconds, so no second request has been
        // made and the download is still preparing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertEquals(1, down.getRequestCount());
        assertEquals(DownloadStatus.PREPARING, manager.getDownloadInfo(id).getStatus());

        // Points at the working backend again; 300 ms more makes 4800 + 300 = 5100 ms, past five
        // seconds, so the retried request now succeeds.
        VideoApi.baseUrl = backend;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.idleUntil(() -> manager.getDownloadInfo(id).getStatus() == DownloadStatus.COMPLETED);
        down.shutdown();
    }

    /** A download as the long-video player's download choice starts it, run to the end. */
    private DownloadItem download(String videoId, String fileName) throws Exception {
        // Passes format id 22 and leaves the link to the backend; getDownloadId finds the download
        // by the same video id and format id.
        manager.createDownload(videoId, "22", DownloadConfig.downloadDir, fileName, "", 750, "c1", "舞蹈频道", "爵士舞基础教学");
        int id = manager.getDownloadId(videoId, "22");
        // Idles until COMPLETED, then checks that the file is not empty.
        Backend.idleUntil(() -> manager.getDownloadInfo(id).getStatus() == DownloadStatus.COMPLETED);
        assertTrue(new File(DownloadConfig.downloadDir, fileName).length() > 0);
        return DownloadRepository.getDownload(id);
    }

    /** A download of a video the backend has no link for, then started from the given link. */
    private int prepare(String videoId, String fileName, String url) throws Exception {
        manager.createDownload(videoId, "22", DownloadConfig.downloadDir, fileName, "", 60, "c1", "舞蹈频道", "测试");
        // The given URL is the one fetched, which lets tests script responses through their own
        // MockWebServer.
        manager.prepareDownload(url, videoId, "22");
        return manager.getDownloadId(videoId, "22");
    }

    /** 64 KB without a length, 4 KB every 100 ms (once started), from any offset a Range asks for. */
    private byte[] serveSlowly() throws Exception {
        byte[] body = new byte[64 * 1024];
        new Random(1).nextBytes(body);
        stream = new MockWebServer();
        stream.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                try {
                    // Every request, first or ranged, waits for the latch for up to 60 s.
                    shown.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // Keeps only the header's digits: "bytes=8192-" becomes 8192, the offset the body
                // is sent from.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // 200 for a fresh request and 206 for a ranged one. The body is chunked, so no
                // length is sent, and it is throttled to 4096 bytes per 100 ms, so 64 KB takes
                // about 1.6 s.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setChunkedBody(new Buffer().write(body, from, body.length - from), 4096)
                        .throttleBody(4096, 100, TimeUnit.MILLISECONDS);
            }
        });
        return body;
    }

    private static String myDownloads() throws Exception {
        StringBuilder ids = new StringBuilder();
        Context app = RuntimeEnvironment.getApplication();
        // Requests page 1, with 30 per page, of the user's download list.
        VideoApi.getMoreList(app, "/you_new_down", "1", "30", new ApiCallback<BaseListBean<YouMoreListItemBean>>(app) {
            @Override
            public void onSuccess(BaseListBean<YouMoreListItemBean> list) {
                for (YouMoreListItemBean b : list.getList()) ids.append(b.getVideo_id()).append(' ');
                // The trailing dot is appended even when the list is empty, so the wait below
                // always ends once the reply arrives.
                ids.append('.');
            }
        });
        Backend.idleUntil(() -> ids.length() > 0);
        return ids.toString();
    }

    /**
     * Taps the positive button of the latest dialog, then idles so the deletion and the list
     * refresh run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment fragment(DownloadActivity activity, Class<?> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f;
        }
        // Fails the test if the tab's fragment has not been created yet.
        throw new AssertionError(page + " not shown");
    }

    private static RecyclerView list(DownloadActivity activity, Class<?> page) {
        return fragment(activity, page).getView().findViewById(R.id.download_recycler_view);
    }

    /** The first row's status button, after a layout pass has bound it. */
    private static TextView status(RecyclerView downloading) {
        return row(downloading, 0).findViewById(R.id.download_status);
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data rather than laid-out views, so no layout pass is needed.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out at 1080 × 1920 so view holders exist; before a layout pass,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Switches the page and idles so that page's fragment is attached and bound.
     */
    private static void showPage(DownloadActivity activity, int index) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(index);
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
