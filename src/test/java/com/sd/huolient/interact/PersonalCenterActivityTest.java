/*
 * Tests the personal page, both the owner's and another user's, against the test backend, and
 * supplies helpers others reuse. open starts the page through PersonalCenterActivity.start from a
 * plain host activity, homeInfo asks the backend for a user's current info, and videoIds reads a
 * tab's adapter. The cases cover the owner's tabs, a cover upload through gallery, crop and object
 * store, a video upload through gallery and trimmer, membership gates on upload, QQ, calls and
 * WeChat, following, and the reload after the player. setUp counts scheduled Rx tasks and clears
 * AppState's shared lists 4 and 5, and tearDown waits for every counted task, so no late answer
 * spills into the next test.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import app.base.AppState;
import app.home.HomeTabTest;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.network.Backend;
import app.personal.AbstractPersonalListFragment;

import com.app.main.util.OssUploader;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.marvhong.videoeditor.ui.activity.TrimVideoActivity;
import com.sd.huolient.R;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.playerui.TikTokActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import oss.ObjectStore;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    /** Rx tasks scheduled and not yet run: a page's list answered after its test would land in the next test's lists. */
    private static final AtomicInteger pending = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Each scheduled Rx task is wrapped: the counter rises when it is scheduled and falls in
        // finally once it has run, even if the task throws.
        RxJavaPlugins.setScheduleHandler(task -> {
            pending.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            };
        });
        Backend.start();
        // The personal tabs keep their rows in AppState's lists 4 and 5, shared by every page.
        AppState.clearVideos(4);
        AppState.clearVideos(5);
    }

    @After
    public void tearDown() throws Exception {
        // The wait comes before the reset and the stop, so every counted task finishes against
        // this test's backend.
        Backend.idleUntil(() -> pending.get() == 0);
        RxJavaPlugins.reset();
        Backend.stop();
    }

    static PersonalCenterActivity open(String uid) {
        // A plain host activity lets the intent from start be caught on its shadow and its target
        // checked before the page is built from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalCenterActivity.start(host, uid);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalCenterActivity.class, started).setup().get();
    }

    private static List<String> videoIds(PersonalCenterActivity activity, int page) {
        List<String> ids = new ArrayList<>();
        // Tab 0 and tab 1 are the pager's pages; ids come back in adapter order.
        AbstractPersonalListFragment fragment = PersonalCenterActivity.getPagerAdapter(activity).getFragment(page);
        for (PersonalVideoListItemBean item : fragment.adapter.getData()) ids.add(item.getId());
        return ids;
    }

    /** What the backend now says of the user. */
    static HomeInfoBean homeInfo(String uid) {
        // Filled by the callback and read by the polling condition.
        AtomicReference<HomeInfoBean> home = new AtomicReference<>();
        VideoApi.getHomeInfo(RuntimeEnvironment.getApplication(), uid, new ApiCallback<HomeInfoBean>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(HomeInfoBean info) {
                home.set(info);
            }
        });
        try {
            // idleUntil throws the checked InterruptedException, which is rethrown unchecked so
            // homeInfo can be called inside an idleUntil condition, as the cover test does.
            Backend.idleUntil(() -> home.get() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return home.get();
    }

    private static String text(PersonalCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownPageShowsOwnVideosInBothTabs() throws Exception {
        UserTests.logIn("小雨", "123456");
        PersonalCenterActivity activity = open("10001");
        Backend.idleUntil(() -> !videoIds(activity, 0).isEmpty() && !videoIds(activity, 1).isEmpty());

        // The owner's page has two tabs, holding ids 1 and 4; another user's page has one.
        assertEquals(2, PersonalCenterActivity.getPagerAdapter(activity).getCount());
        assertEquals(List.of("1"), videoIds(activity, 0));
        assertEquals(List.of("4"), videoIds(activity, 1));
        Backend.idleUntil(() -> text(activity, R.id.user_name).equals("小雨"));
        // On one's own page the edit button shows and the follow button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.attention).getVisibility());
    }

    @Test
    public void aCroppedCoverIsUploadedAndBecomesTheHomeImage() throws Exception {
        // Uploads go to a local object store through the static OssUploader.endpoint, and the
        // finally block stops the store even when an assertion fails.
        ObjectStore store = ObjectStore.start();
        OssUploader.endpoint = store.url();
        try {
            UserTests.logIn("小雨", "123456");
            PersonalCenterActivity activity = open("10001");
            Backend.idleUntil(() -> text(activity, R.id.user_name).equals("小雨"));

            activity.findViewById(R.id.set_cover_btn).performClick();
            // The set-cover click asks the gallery for a result; feeding back one 1000 by 800
            // picture must make the page start the crop screen.
            Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            LocalMedia media = new LocalMedia();
            media.setPath(ImageCutActivityTest.picture(1000, 800));
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
            Intent cut = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ImageCutActivity.class.getName(), cut.getComponent().getClassName());
            // The crop helper runs that crop intent, and its saved path is returned to the page as
            // the crop screen's result.
            String saved = ImageCutActivityTest.crop(cut);
            shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra(ImageCutActivity.RESULT_KEY, saved));

            // Polls the backend until the home image points into the local store, which means the
            // upload and the profile update both finished.
            Backend.idleUntil(() -> homeInfo("10001").getHome_img().startsWith(store.url()));
            try (Response object = new OkHttpClient().newCall(new Request.Builder().url(homeInfo("10001").getHome_img()).build()).execute()) {
                // The stored object must hold exactly the bytes of the cropped file.
                assertArrayEquals(Files.readAllBytes(new File(saved).toPath()), object.body().bytes());
            }
        } finally {
            store.stop();
        }
    }

    @Test
    public void anUploadedPublicVideoJoinsTheOwnPage() throws Exception {
        ObjectStore store = ObjectStore.start();
        OssUploader.endpoint = store.url();
        try {
            UserTests.logIn("小雨", "123456");
            // The user is made a member first, since uploading is refused to non-members, as
            // onlyAMemberMayUploadAVideo shows.
            Backend.payMembership("30");
            PersonalCenterActivity activity = open("10001");
            // The page starts with the one seeded public video.
            Backend.idleUntil(() -> videoIds(activity, 0).size() == 1);

            activity.findViewById(R.id.action_self).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.public_video).performClick();
            Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            // picture is used only for a cache path; the file gets an .mp4 name and a few bytes of
            // text, and the metadata shadow reports 640 by 360 and 3500 ms for that path.
            String video = ImageCutActivityTest.picture(64, 48).replace(".png", ".mp4");
            Files.write(new File(video).toPath(), "a short clip".getBytes("UTF-8"));
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3500");
            LocalMedia media = new LocalMedia();
            media.setPath(video);
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
            // The picked video must go to the trimmer before upload.
            Intent trim = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
            // the trimmer hands the clip back with its first frame as the cover
            shadowOf(activity).receiveResult(trim, Activity.RESULT_OK, new Intent()
                    .putExtra(TrimVideoActivity.EXTRA_VIDEO_PATH, video)
                    .putExtra(TrimVideoActivity.EXTRA_COVER_PATH, ImageCutActivityTest.picture(640, 360)));

            // After the upload the page's first tab must hold two videos, and the backend's feed
            // count must read 2.
            Backend.idleUntil(() -> videoIds(activity, 0).size() == 2);
            assertEquals("发送视频成功", ShadowToast.getTextOfLatestToast());
            assertEquals("2", homeInfo("10001").getFeeds_count());
        } finally {
            store.stop();
        }
    }

    @Test
    public void onlyAMemberMayUploadAVideo() throws Exception {
        UserTests.logIn("阿杰", "abc123");
        PersonalCenterActivity activity = open("10002");
        Backend.idleUntil(() -> text(activity, R.id.user_name).equals("阿杰"));
        activity.findViewById(R.id.action_self).performClick();
        // A non-member's upload click shows a dialog with the members-only message.
        assertEquals("只有会员才能上传视频", dialogMessage());
    }

    @Test
    public void anotherUsersPageShowsPublicVideosOnlyAndHerSex() throws Exception {
        UserTests.logIn("小雨", "123456");
        PersonalCenterActivity activity = open("10003");
        Backend.idleUntil(() -> videoIds(activity, 0).size() == 2 && text(activity, R.id.user_name).equals("莉莉"));

        // Another user's page has one tab holding only her public videos, ids 7 then 3 in that
        // order.
        assertEquals(1, PersonalCenterActivity.getPagerAdapter(activity).getCount());
        assertEquals(List.of("7", "3"), videoIds(activity, 0));
        assertEquals("女", text(activity, R.id.gender));
        assertEquals(View.GONE, activity.findViewById(R.id.edit).getVisibility());
        // cancel_attention shows because the seed already has the viewer following this user.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_attention).getVisibility());
    }

    @Test
    public void followThenTheUserIsInTheFollowingList() throws Exception {
        UserTests.logIn("阿杰", "abc123");
        PersonalCenterActivity activity = open("10003");
        // The follow button appears once the page has loaded for a user the viewer does not
        // follow.
        Backend.idleUntil(() -> activity.findViewById(R.id.attention).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.attention).performClick();
        Backend.idleUntil(() -> activity.findViewById(R.id.cancel_attention).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.attention).getVisibility());

        // After following, the following list must hold two users, the new one second.
        AttentionListActivity list = Robolectric.buildActivity(AttentionListActivity.class).setup().get();
        Backend.idleUntil(() -> list.adapter.getData().size() == 2);
        assertEquals("莉莉", list.adapter.getData().get(1).getUsername());

        // Unfollowing must bring the follow button back.
        activity.findViewById(R.id.cancel_attention).performClick();
        Backend.idleUntil(() -> activity.findViewById(R.id.attention).getVisibility() == View.VISIBLE);
    }

    private static String dialogMessage() {
        // android.R.id.message is the platform id of an AlertDialog's message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNonMemberAskingForQqOrACallGetsTheVipDialog() throws Exception {
        UserTests.logIn("阿杰", "abc123");
        PersonalCenterActivity activity = open("10001");
        Backend.idleUntil(() -> activity.findViewById(R.id.action_qq).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.action_qq).performClick();
        assertEquals("只有会员才能查看对方QQ", dialogMessage());
        activity.findViewById(R.id.action_audio).performClick();
        assertEquals("只有会员才能语音通话", dialogMessage());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Neither refused request may put anything on the clipboard.
        assertNull(clipboard.getPrimaryClip());
    }

    @Test
    public void aMemberSeesAndCopiesTheWeChatId() throws Exception {
        UserTests.logIn("小雨", "123456");
        Backend.payMembership("30");
        PersonalCenterActivity activity = open("10002");
        Backend.idleUntil(() -> activity.findViewById(R.id.action_wx).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.action_wx).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup shows the WeChat id in the view with id withdraw_record; its cancel button
        // copies the id and must close the popup.
        assertEquals("微信：ajie", ((TextView) popup.findViewById(R.id.withdraw_record)).getText().toString());
        popup.findViewById(R.id.cancel).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ajie", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
    }

    /**
     * In the seed, user 10002 has do-not-disturb on and user 10003 is offline, so a member's video
     * call stops at a different toast for each.
     */
    @Test
    public void aMembersCallStopsAtDoNotDisturbAndOffline() throws Exception {
        UserTests.logIn("小雨", "123456");
        Backend.payMembership("30");
        PersonalCenterActivity busy = open("10002");
        Backend.idleUntil(() -> text(busy, R.id.user_name).equals("阿杰"));
        busy.findViewById(R.id.action_video).performClick();
        assertEquals("对方已开启勿扰模式", ShadowToast.getTextOfLatestToast());

        PersonalCenterActivity offline = open("10003");
        Backend.idleUntil(() -> text(offline, R.id.user_name).equals("莉莉"));
        offline.findViewById(R.id.action_video).performClick();
        assertEquals("对方离线", ShadowToast.getTextOfLatestToast());
    }

    /** A video of one's own page opens the player as the owner's; what it gives back reloads the page's lists. */
    @Test
    public void ownVideoOpensThePlayerAsTheOwnersAndItsResultReloadsThePage() throws Exception {
        // Here the page is started inline with a plain Backend.logIn, the same way open does it.
        Backend.logIn("小雨", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalCenterActivity.start(host, "10001");
        PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AbstractPersonalListFragment videos = PersonalCenterActivity.getPagerAdapter(page).getFragment(0);
        Backend.idleUntil(() -> videos.adapter.getData().size() == 1);
        // Clicking the first row must start the player for a result.
        HomeTabTest.lay(videos).findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("isSelf", false));
        assertEquals(4, intent.getIntExtra("sourceType", 0));
        TikTokActivity player = Robolectric.buildActivity(TikTokActivity.class, intent).setup().get();
        // Runs the player's pending main-thread work before the backend table changes.
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject added = new JsonObject();
        added.addProperty("id", "100");
        added.addProperty("uid", "10001");
        added.addProperty("is_public", "1");
        added.addProperty("create_at", "2025-01-01 00:00:00");
        // A new public video for user 10001 is added while the player is open; the page's reload
        // must pick it up.
        Backend.server.table("hot_videos").add(added);
        // A result code of 0 is RESULT_CANCELED, the default, so this waits until the player sets
        // another code.
        Backend.idleUntil(() -> shadowOf(player).getResultCode() != 0);
        player.finish();
        // The player's code and data are handed back to the page as the answer to its request.
        shadowOf(page).receiveResult(intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        Backend.idleUntil(() -> videos.adapter.getData().size() == 2);
        // The new video, id 100, must come first in the reloaded list.
        assertEquals("100", videos.adapter.getData().get(0).getId());
    }
}
