/*
 * Drives YouSearchActivity under Robolectric against the Backend helper, which setUp starts and
 * logs into and tearDown stops. Text goes into the activity's edit box and enter() presses Enter.
 * shown() then finds the SearchFragment or SearchHintFragment on screen, and titles() reads the
 * result adapter's titles in List.toString form. Replies arrive off the main thread, so each check
 * waits on a condition through Backend.idleUntil instead of idling once. Rows are reached through
 * row(), which lays a list out so its view holders exist, and popup() opens a row's more menu.
 */
package app.download.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.network.Backend;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.longvideo.YouSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The long-video search screen: hints while typing, results for a keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Built in setUp only after the backend has been started and logged into.
     */
    private YouSearchActivity activity;
    /**
     * Setting this box's text is enough to bring up hints; a full search needs the Enter key sent
     * by enter().
     */
    private EditText box;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.logIn("小雨", "123456");
        activity = Robolectric.buildActivity(YouSearchActivity.class).setup().get();
        box = activity.findViewById(R.id.edit);
    }

    @After
    public void tearDown() {
        // Paired with Backend.start in setUp.
        Backend.stop();
    }

    @Test
    public void aSearchWithoutMatchesSaysSoAndAFailedOneOffersARetry() throws Exception {
        box.setText("没有这个视频");
        enter();
        // Looked up once and reused below, because the same fragment view later shows the refresh
        // button and the retried results.
        View results = shown(SearchFragment.class).getView();
        Backend.idleUntil(() -> results.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("没有搜到相关视频", ((TextView) results.findViewById(R.id.empty)).getText().toString());

        // Starting and then shutting down the server yields a URL on which nothing listens, so
        // requests to it fail to connect.
        MockWebServer gone = new MockWebServer();
        gone.start();
        gone.shutdown();
        // Saved so the working base URL can be put back before the retry is clicked.
        String backend = VideoApi.baseUrl;
        // url("") ends in a slash, and stripping it leaves the bare scheme, host and port.
        VideoApi.baseUrl = gone.url("").toString().replaceAll("/$", "");
        box.setText("猫");
        enter();
        // The failed request shows the refresh button instead of any results.
        Backend.idleUntil(() -> results.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        // Restored before the click, so the retry's request reaches the working backend and loads
        // the one matching video.
        VideoApi.baseUrl = backend;
        results.findViewById(R.id.refresh).performClick();
        Backend.idleUntil(() -> titles().equals("[猫咪跳舞]"));
    }

    @Test
    public void aHintSearchesItselfAndAResultOpensItsPlayListOrVideoOrIsCollected() throws Exception {
        box.setText("卡农");
        // Text alone, without Enter, adds the hint fragment.
        SearchHintFragment hints = shown(SearchHintFragment.class);
        Backend.idleUntil(() -> hints.hintAdapter.getData().size() == 1);
        // Clicking the hint both puts its text into the box and runs a search for it, as the two
        // checks below show.
        row(hints.getView(), 0).performClick();
        assertEquals("钢琴曲 卡农", box.getText().toString());
        Backend.idleUntil(() -> titles().equals("[钢琴曲 卡农]"));

        box.setText("现场");
        enter();
        Backend.idleUntil(() -> titles().equals("[音乐现场合集, 现场版 夜空中最亮的星]"));
        View results = shown(SearchFragment.class).getView();
        // Row 0 is a play list and starts its screen with a play_list_id extra, while row 1 is a
        // video and starts with a videoId extra.
        row(results, 0).performClick();
        assertEquals("p2", shadowOf(activity).getNextStartedActivity().getStringExtra("play_list_id"));
        row(results, 1).performClick();
        assertEquals("y4", shadowOf(activity).getNextStartedActivity().getStringExtra("videoId"));

        // The play-list row hides its collect action, while the video row's collect action is
        // clicked below.
        assertEquals(View.GONE, popup(results, 0).findViewById(R.id.action_collect).getVisibility());
        popup(results, 1).findViewById(R.id.action_channel).performClick();
        assertEquals("c2", shadowOf(activity).getNextStartedActivity().getStringExtra("channel_id"));
        popup(results, 1).findViewById(R.id.action_collect).performClick();
        Backend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The collected video lands in the you_fav list of the first users row.
        assertTrue(Backend.server.table("users").get(0).toString().contains("\"you_fav\":[{\"video_id\":\"y4\""));

        // a video without a publish date, bound into a row that showed a play list or a video
        Backend.server.table("you_videos").get(8).getAsJsonObject().addProperty("publish", "");
        // Searched after the date was blanked, so row 0 of the same list is rebound from a row
        // that earlier showed the 现场 results.
        box.setText("猫");
        enter();
        Backend.idleUntil(() -> titles().equals("[猫咪跳舞]"));
        // An empty publish value must clear the text left by the earlier binding.
        assertEquals("", ((TextView) row(results, 0).findViewById(R.id.publish)).getText().toString());
    }

    @Test
    public void aKeywordListLoadsForItsKeywordAndAPulledAnswerWithoutAListEmptiesIt() throws Exception {
        // Added by hand with commitNow so that its view exists before setKeyword runs. The keyword
        // given here is a video id.
        SearchKeywordFragment related = new SearchKeywordFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, related).commitNow();
        related.setKeyword("y1");
        Backend.idleUntil(() -> related.adapter.getData().size() > 0);
        assertEquals("韩舞翻跳合集", related.adapter.getData().get(0).getTitle()); // the same channel's next video
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600)); // its spinner reset is done

        MockWebServer bare = new MockWebServer();
        // A reply with code 0 and is_end, but no list under data.
        bare.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"data\":{\"is_end\":\"1\"}}"));
        // Only this queued reply is served, so the pull's request receives it.
        VideoApi.baseUrl = bare.url("").toString().replaceAll("/$", "");
        // One timestamp for all events. The finger goes down at y=100, makes ten moves of 60 px
        // every 10 ms, and lifts at y=700 at t+120, a 600 px drag.
        long t = SystemClock.uptimeMillis();
        related.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) related.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 60 * i, 0));
        related.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 700, 0));
        // The spinner is on before the reply is handled.
        assertTrue(related.swipeRefresh.isRefreshing());
        Backend.idleUntil(() -> !related.swipeRefresh.isRefreshing());
        // The list-less answer empties the adapter instead of keeping the earlier related videos.
        assertEquals(0, related.adapter.getData().size());
        bare.shutdown();
    }

    private String titles() {
        List<String> titles = new ArrayList<>();
        // List.toString gives the "[a, b]" form the tests compare against. shown() idles the
        // looper first.
        for (YouSearchListItemBean item : shown(SearchFragment.class).adapter.getData()) titles.add(item.getTitle());
        return titles.toString();
    }

    /** The row's more button clicked: the popup's content. */
    private static View popup(View list, int position) {
        row(list, position).findViewById(R.id.search_more).performClick();
        // The latest popup window is read, so only the menu just opened is returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View row(View frame, int position) {
        // Accepts the list itself or a frame holding hot_grid_view. Otherwise it falls back to the
        // frame's first child.
        RecyclerView list = frame instanceof RecyclerView ? (RecyclerView) frame : frame.findViewById(R.id.hot_grid_view);
        if (list == null) list = (RecyclerView) ((ViewGroup) frame).getChildAt(0); // the hints, under their retry frame
        // Without a measure and layout pass no view holders exist. A position outside the
        // 1080×1920 area has no holder, so itemView throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void enter() {
        // Both halves of the key press are sent, and the idle then runs whatever they posted.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(getMainLooper()).idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Idled first so that pending fragment transactions have added the fragment before the
        // manager is searched.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not added");
    }
}
