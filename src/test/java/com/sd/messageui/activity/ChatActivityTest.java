/*
 * Exercises ChatActivity end to end against Backend for messages and a local ObjectStore for
 * uploaded files, with a user logged in before each test. Helpers open a conversation the way a
 * user does, from MessageActivity's session list, read the chat adapter's live data, and seed or
 * read Backend's messages table directly. Pictures and videos enter through the gallery result
 * that the add panel asks for, and voice goes through a shadowed MediaRecorder. Each test waits
 * with Backend.idleUntil for asynchronous sends, uploads and downloads before asserting on row
 * status, the stored message and the views.
 */
package com.sd.messageui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.network.Backend;

import com.app.main.util.OssUploader;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sd.huolient.R;
import com.sd.huolient.homeui.MessageActivity;
import com.sd.huolient.homeui.WalletActivity;
import com.sd.huolient.interact.UserTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lib.app.chat.adapter.ChatAdapter;
import lib.app.chat.model.ChatMessage;
import lib.app.chat.model.MessageContent;
import lib.app.chat.model.MessageStatus;
import lib.app.chat.model.TextContent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import oss.ObjectStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatActivityTest.Recording.class)
public class ChatActivityTest {
    /** A microphone that leaves a file where the recorder writes, as a device's does; a busy one fails to start. */
    @Implements(MediaRecorder.class)
    public static class Recording extends ShadowMediaRecorder {
        /**
         * Static, so it outlives a single test; setUp resets it to false before each one.
         */
        static boolean busy;

        @Implementation
        protected void start() {
            // Throws before super.start, so a busy microphone never reaches the recording state
            // and no file is written.
            if (busy) {
                throw new RuntimeException("start failed.");
            }
            super.start();
            try {
                // A small file is placed at the recorder's output path, so the activity has a file
                // to upload as the voice message.
                Files.write(new File(getOutputPath()).toPath(), "#!AMR\n".getBytes("UTF-8"));
            } catch (Exception e) {
                // Turns a failed write into a test failure rather than a missing file found later.
                throw new AssertionError(e);
            }
        }
    }

    private ObjectStore store;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        store = ObjectStore.start();
        // Points uploads at the local store, so its url() prefixes every uploaded file's address,
        // which the image, voice and video tests check.
        OssUploader.endpoint = store.url();
        UserTests.logIn("小雨", "123456");
        Recording.busy = false;
    }

    @After
    public void tearDown() throws Exception {
        store.stop();
        Backend.stop();
    }

    /** The conversation with 阿杰, opened from the message list as a user does. */
    static ChatActivity openFromMessageList() throws Exception {
        return openFromMessageList("阿杰");
    }

    static ChatActivity openFromMessageList(String partner) throws Exception {
        // The list loads its sessions from Backend, so the wait below needs at least one laid-out
        // row before a view holder can be found.
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView sessions = list.findViewById(R.id.message_type_list);
        Backend.idleUntil(() -> sessions.getChildCount() > 0);
        // Picks row 0 when that session's partner has the wanted username and row 1 otherwise, so
        // it tells apart only the first two sessions.
        int row = partner.equals(MessageActivity.getMessageAdapter(list).getItem(0).getTarget().getUsername()) ? 0 : 1;
        sessions.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is built from the exact intent the list started, so it carries whatever extras
        // the list put there.
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    static List<ChatMessage> rows(ChatActivity activity) {
        // Returns the adapter's own list, so lambdas passed to idleUntil see rows as the activity
        // adds them.
        return ((ChatAdapter) ((RecyclerView) activity.findViewById(R.id.rv_chat_list)).getAdapter()).getData();
    }

    static ChatMessage last(ChatActivity activity) {
        List<ChatMessage> rows = rows(activity);
        // Throws when the chat holds no rows.
        return rows.get(rows.size() - 1);
    }

    /** The stand-in's newest stored message. */
    static JsonObject stored() {
        // Reads the last entry of Backend's messages table, which is the most recently added one,
        // whether it came from storeMessage or from a send.
        return Backend.server.table("messages").get(Backend.server.table("messages").size() - 1).getAsJsonObject();
    }

    /** A message the stand-in holds already. */
    static void storeMessage(String mid, String from, String to, String type, String content) {
        // Every field is written as a string, the form the tests read back with getAsString, and
        // every seeded message gets the same time.
        JsonObject m = new JsonObject();
        m.addProperty("mid", mid);
        m.addProperty("from_uid", from);
        m.addProperty("to_uid", to);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("time", "2024-06-01 10:00:00");
        Backend.server.table("messages").add(m);
    }

    /** A picture chosen in the gallery from the add panel. */
    static File picture() throws Exception {
        File picture = File.createTempFile("chat", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 6 PNG is enough for a real image file whose bytes can be compared after
            // upload.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    static File sendPicture(ChatActivity activity) throws Exception {
        return choose(activity, R.id.rlPhoto, picture());
    }

    /** The file chosen in the gallery that the add panel's button opens. */
    static File choose(ChatActivity activity, int button, File file) throws InterruptedException {
        Thread.sleep(850); // the gallery does not open twice within 800 ms (PictureSelector's double-tap guard)
        // Opens the add panel first, because the photo and video buttons sit inside it.
        activity.findViewById(R.id.ivAdd).performClick();
        activity.findViewById(button).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // Answers the gallery request with a single chosen item carrying the file's path, in the
        // picker's own result intent.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        return file;
    }

    /** The row's view once laid out. */
    static View row(ChatActivity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rv_chat_list);
        // A view holder exists only once its row is laid out, so this waits for it instead of
        // reading it straight after a change.
        Backend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(ChatActivity activity) {
        List<String> texts = new ArrayList<>();
        // Casts every row to TextContent, so it works only on conversations that hold text
        // messages alone.
        for (ChatMessage row : rows(activity)) texts.add(((TextContent) row.getContent()).getMessage());
        return texts;
    }

    @Test
    public void theConversationShowsInOrderAndAnOlderPageOnPull() throws Exception {
        // Seeds 32 text messages with mids 101 to 132 and alternating senders: odd i goes from
        // 10002 to 10001, even i from 10001 to 10002.
        for (int i = 1; i <= 32; i++) {
            storeMessage(String.valueOf(100 + i), i % 2 == 0 ? "10001" : "10002", i % 2 == 0 ? "10002" : "10001", "text", "第" + i + "条");
        }
        ChatActivity activity = openFromMessageList();
        // The first page holds 30 rows; the 32 seeded messages plus the conversation's 3 existing
        // ones make 35, so the page shows the newest 30, item 3 through item 32.
        Backend.idleUntil(() -> rows(activity).size() == 30);
        assertEquals("阿杰", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("第3条", texts(activity).get(0));
        assertEquals("第32条", texts(activity).get(29));

        // A pull asks for the next older page; the 5 remaining messages (the 3 existing ones, then
        // items 1 and 2) are put in front, giving 35 rows with item 32 still last.
        activity.onRefresh();
        Backend.idleUntil(() -> rows(activity).size() == 35);
        assertEquals(List.of("你好，视频拍得真好", "谢谢！", "周末一起拍吗？", "第1条", "第2条", "第3条"), texts(activity).subList(0, 6));
        assertEquals("第32条", texts(activity).get(34));
    }

    @Test
    public void aTextIsSentAndStoredWithTheServersMid() throws Exception {
        ChatActivity activity = openFromMessageList();
        // The conversation starts with 3 messages, so the sent one becomes row 3.
        Backend.idleUntil(() -> rows(activity).size() == 3);
        EditText input = activity.findViewById(R.id.et_content);
        input.setText("今晚见");
        activity.findViewById(R.id.btn_send).performClick();
        // The click clears the input and adds the row as SENDING synchronously, before Backend
        // answers.
        assertEquals("", input.getText().toString());
        ChatMessage sent = last(activity);
        assertEquals(MessageStatus.SENDING, sent.getStatus());

        // Once SENT, the row carries the mid Backend assigned, and the stored sender and receiver
        // are the logged-in user and the partner.
        Backend.idleUntil(() -> sent.getStatus() == MessageStatus.SENT);
        JsonObject stored = stored();
        assertEquals(stored.get("mid").getAsString(), sent.getMid());
        assertEquals("10001", stored.get("from_uid").getAsString());
        assertEquals("10002", stored.get("to_uid").getAsString());
        assertEquals("今晚见", stored.get("content").getAsString());
        assertEquals("10001", sent.getFromUid());

        // A long press on a text row copies its text to the system clipboard.
        row(activity, 3).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今晚见", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theWalletsCustomerServiceChatOpensWithoutHistoryAndSends() throws Exception {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.findViewById(R.id.customer_service).performClick();
        // The wallet's customer-service button starts ChatActivity directly, and the chat is built
        // from that intent.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        EditText input = activity.findViewById(R.id.et_content);
        input.setText("怎么提现");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.idleUntil(() -> last(activity).getStatus() == MessageStatus.SENT);
        // Only the sent message is shown, it is addressed to uid "1", and the absence of any toast
        // shows nothing failed on the way.
        assertEquals(1, rows(activity).size());
        assertEquals("1", stored().get("to_uid").getAsString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageIsUploadedAndSentAsItsUrlAndOpensInTheViewer() throws Exception {
        ChatActivity activity = openFromMessageList();
        Backend.idleUntil(() -> rows(activity).size() == 3);
        // The picture is uploaded first; the stored message's content is the uploaded file's URL
        // and its type is image.
        File picture = sendPicture(activity);
        ChatMessage sent = last(activity);
        Backend.idleUntil(() -> sent.getStatus() == MessageStatus.SENT);
        String url = ((MessageContent) sent.getContent()).getRemoteUrl();
        assertTrue(url.startsWith(store.url()));
        assertEquals(url, stored().get("content").getAsString());
        assertEquals("image", stored().get("type").getAsString());
        assertEquals(sent.getMid(), stored().get("mid").getAsString());
        // Fetches the uploaded object back from the store to compare it byte for byte with the
        // picked file.
        try (Response object = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), object.body().bytes());
        }

        // Tapping a sent image opens PhotoActivity with the local path, not the remote URL.
        row(activity, 3).findViewById(R.id.bivPic).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(List.of(picture.getPath()), viewer.getStringArrayListExtra("images"));
    }

    @Test
    public void anEmptyTextHasNoSendButton() throws Exception {
        ChatActivity activity = openFromMessageList();
        Backend.idleUntil(() -> rows(activity).size() == 3);
        EditText input = activity.findViewById(R.id.et_content);
        View send = activity.findViewById(R.id.btn_send);
        // The send button is hidden while the input is empty and shown as soon as it holds text;
        // the add button stays visible and no row is added.
        assertEquals(View.GONE, send.getVisibility());
        input.setText("a");
        assertEquals(View.VISIBLE, send.getVisibility());
        input.setText("");
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAdd).getVisibility());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void aHeldVoiceMessageIsUploadedAndSentAndABusyMicrophoneSendsNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity activity = openFromMessageList();
        Backend.idleUntil(() -> rows(activity).size() == 3);
        // Switches from typing to the hold-to-talk button.
        activity.mIvAudio.performClick();
        View talk = activity.findViewById(R.id.btnAudio);
        assertEquals(View.VISIBLE, talk.getVisibility());

        Recording.busy = true;
        // A press held for two seconds with the microphone busy: start throws, and after release
        // no row has been added.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(3, rows(activity).size());
        Recording.busy = false;

        // The same two-second press with a free microphone records a file that is uploaded and
        // sent as an audio message.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        ChatMessage sent = last(activity);
        Backend.idleUntil(() -> sent.getStatus() == MessageStatus.SENT);
        assertEquals("audio", stored().get("type").getAsString());
        assertEquals(((MessageContent) sent.getContent()).getRemoteUrl(), stored().get("content").getAsString());
        assertTrue(stored().get("content").getAsString().startsWith(store.url()));

        String recorded = ((MessageContent) sent.getContent()).getLocalPath();
        // Gives the shadow media player a 1000 ms duration for the recorded path, so playback can
        // start and complete within the 2-second idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(activity, 3).findViewById(R.id.rlAudio).performClick();
        View icon = row(activity, 3).findViewById(R.id.ivAudio);
        // While playing, the row's icon background is a running animation; once the 1000 ms clip
        // ends it is replaced by a background that is not an AnimationDrawable.
        assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(icon.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void aVideoIsUploadedAndSentAndOpensInThePlayer() throws Exception {
        ChatActivity activity = openFromMessageList();
        Backend.idleUntil(() -> rows(activity).size() == 3);
        File video = File.createTempFile("chat", ".mp4");
        // The bytes are not a real video; only the upload, the stored URL and the player intent
        // are checked.
        Files.write(video.toPath(), "a short clip".getBytes("UTF-8"));
        choose(activity, R.id.rlVideo, video);

        ChatMessage sent = last(activity);
        Backend.idleUntil(() -> sent.getStatus() == MessageStatus.SENT);
        assertEquals("video", stored().get("type").getAsString());
        assertEquals(((MessageContent) sent.getContent()).getRemoteUrl(), stored().get("content").getAsString());
        assertTrue(stored().get("content").getAsString().startsWith(store.url()));

        // Tapping a sent video opens PlayerActivity with the local path in its url extra.
        row(activity, 3).findViewById(R.id.ivVideo).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra("url"));
    }

    /** A received picture is downloaded on its first tap and opened from the device. */
    @Test
    public void aReceivedPictureIsDownloadedAndOpened() throws Exception {
        byte[] png = Files.readAllBytes(picture().toPath());
        String url = store.url() + "/received.png";
        // Puts the PNG into the store under a fixed name and seeds a message from the partner
        // pointing at that URL, so the conversation opens with 4 rows.
        new OkHttpClient().newCall(new Request.Builder().url(url).put(RequestBody.create(null, png)).build()).execute().close();
        storeMessage("200", "10002", "10001", "image", url);
        ChatActivity activity = openFromMessageList();
        Backend.idleUntil(() -> rows(activity).size() == 4);

        row(activity, 3).findViewById(R.id.bivPic).performClick();
        Intent[] viewer = new Intent[1];
        // The download runs before the viewer starts, so the wait polls for the next started
        // activity; the one-element array lets the lambda hand it out.
        Backend.idleUntil(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PhotoActivity.class.getName(), viewer[0].getComponent().getClassName());
        String local = viewer[0].getStringArrayListExtra("images").get(0);
        // The viewer gets a local file whose bytes match the PNG put into the store.
        assertArrayEquals(png, Files.readAllBytes(new File(local).toPath()));
    }

    /** Errors and rules: a new login sends as its user; a failed upload and a failed send are marked failed. */
    @Test
    public void aNewLoginSendsAsItsUserAndFailuresAreMarked() throws Exception {
        ChatActivity before = openFromMessageList();
        Backend.idleUntil(() -> rows(before).size() == 3);
        // Logging out, logging in as the partner and then opening the chat with the first user
        // checks that sends use the current login rather than one fixed earlier.
        AppState.logout(before);
        UserTests.logIn("阿杰", "abc123");
        ChatActivity activity = openFromMessageList("小雨");
        Backend.idleUntil(() -> rows(activity).size() == 3);
        EditText input = activity.findViewById(R.id.et_content);
        input.setText("好的");
        activity.findViewById(R.id.btn_send).performClick();
        ChatMessage sent = last(activity);
        Backend.idleUntil(() -> sent.getStatus() == MessageStatus.SENT);
        assertEquals("10002", stored().get("from_uid").getAsString());
        assertEquals("10001", stored().get("to_uid").getAsString());
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rv_chat_list)).getAdapter();
        // The new row shares the view type of row 0.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(3));

        // With the store stopped the upload fails: the image row turns FAILED, a toast reports the
        // failed upload and row 4 shows its fail marker.
        store.stop();
        sendPicture(activity);
        ChatMessage image = last(activity);
        Backend.idleUntil(() -> image.getStatus() == MessageStatus.FAILED);
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(activity, 4).findViewById(R.id.chat_item_fail).getVisibility());

        // Stopping Backend's server makes the next text send fail in the same way, marking row 5.
        Backend.server.stop();
        input.setText("在吗");
        activity.findViewById(R.id.btn_send).performClick();
        ChatMessage text = last(activity);
        Backend.idleUntil(() -> text.getStatus() == MessageStatus.FAILED);
        assertEquals(View.VISIBLE, row(activity, 5).findViewById(R.id.chat_item_fail).getVisibility());
    }
}
