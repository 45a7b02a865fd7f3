/*
 * Hosts the conversation list and the post feed against the local backend server, waits for their
 * adapters to fill, and lays out their lists with HomeTabTest.lay. It then checks the text bound
 * into rows and the activities that rows start. The conversation test runs inside MainActivity
 * because the fragment's search box belongs to that activity's tab view, and it searches by both
 * the enter key and the keyboard's search action. The feed tests use a bare FragmentActivity; one
 * rebinds a row to another post to check that state from the first post is cleared.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.network.Backend;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.R;
import com.sd.huolient.homeui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The conversation list (SessionFragment, which takes its search box from MainActivity) and the post feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FireEntApplication.class)
public class SessionAndFeedTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Adds the fragment to the activity's content view with commitNow, so its view exists when
     * this returns.
     */
    static <T extends Fragment> T host(FragmentActivity activity, T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionsListTheBackendsConversationsAndOpenChatOrProfile() throws Exception {
        Backend.logIn("小雨", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionFragment sessions = host(main, new SessionFragment());
        // The seeded data gives this user two conversations.
        Backend.idleUntil(() -> sessions.sessionAdapter.getData().size() == 2);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        RecyclerView list = HomeTabTest.lay(sessions);
        View row = list.getChildAt(0);
        assertEquals("莉莉", text(row, R.id.target_user_name));
        assertEquals("求舞蹈教程", text(row, R.id.last_msg));
        // corner_red_dot shows the unread count as text, here one message.
        assertEquals("1", text(row, R.id.corner_red_dot));

        // Activities started while MainActivity came up were drained above, so the next started
        // activity is the one this click opens.
        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sd.messageui.activity.ChatActivity", chat.getComponent().getClassName());
        // The expected session id joins two user ids with an underscore, 10001 and 10003.
        assertEquals("10001_10003", chat.getStringExtra("EXTRA_SESSION_ID"));
        // Tapping the avatar in the second row opens the profile of that conversation's other user
        // instead of the chat.
        list.getChildAt(1).findViewById(R.id.center_icon).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sd.huolient.interact.PersonalCenterActivity", profile.getComponent().getClassName());
        assertEquals("10002", profile.getStringExtra("uid"));

        // The search box MainActivity gives it: enter lists only the matching conversations.
        EditText search = main.getTabTopView(3).findViewById(R.id.edit);
        search.setText("阿杰");
        // Sends a full enter key press, down then up, to the search box.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Backend.idleUntil(() -> sessions.sessionAdapter.getData().size() == 1);
        assertEquals("阿杰", sessions.sessionAdapter.getData().get(0).getTarget().getUsername());
        // The keyboard's search key, which comes with no key event.
        search.setText("莉莉");
        // onEditorAction with IME_ACTION_SEARCH calls the box's editor action listener directly,
        // the path a keyboard search key takes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait checks the name and not the size, because the size is already 1 from the
        // previous search and would pass before the new results arrive.
        Backend.idleUntil(() -> "莉莉".equals(sessions.sessionAdapter.getData().get(0).getTarget().getUsername()));
        assertEquals(1, sessions.sessionAdapter.getData().size());
    }

    @Test
    public void feedShowsTheBackendsPostsUnderTheBanner() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DynamicFragment feed = host(activity, new DynamicFragment());
        // Waits for both the four posts and the one banner header before any row is checked.
        Backend.idleUntil(() -> feed.adapter.getData().size() == 4 && feed.adapter.getHeaderLayoutCount() == 1);
        RecyclerView list = HomeTabTest.lay(feed);
        // Scrolling to 0 and laying out again puts the header at child 0 and the first post at
        // child 1.
        list.scrollToPosition(0);
        HomeTabTest.lay(feed);
        // The banner's first child is its ViewPager, whose adapter holds three pages.
        assertEquals(3, ((ViewPager) ((ViewGroup) list.getChildAt(0).findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        View first = list.getChildAt(1);
        assertEquals("小雨", text(first, R.id.user_name));
        assertEquals("今天的练习视频发出来啦", text(first, R.id.desc));
        assertEquals("浙江 杭州", text(first, R.id.location));
        assertEquals("美食", text(first, R.id.tag3));

        first.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("10001", profile.getStringExtra("uid"));
    }
    @Test
    public void aRecycledFeedRowKeepsNothingOfThePreviousPost() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DynamicFragment feed = host(activity, new DynamicFragment());
        Backend.idleUntil(() -> feed.adapter.getData().size() == 4);
        // The first post row's adapter position equals the header count, because header rows come
        // first.
        RecyclerView.ViewHolder row = HomeTabTest.lay(feed).findViewHolderForAdapterPosition(feed.adapter.getHeaderLayoutCount());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tag3).getVisibility());
        // Binds the same holder to the fourth post directly, as the list would when reusing it, so
        // any view state the adapter leaves unreset stays visible.
        feed.adapter.onBindViewHolder((BaseViewHolder) row, feed.adapter.getHeaderLayoutCount() + 3);
        assertEquals("大伟", text(row.itemView, R.id.user_name));
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tag1).getVisibility());
        // tag3 was visible for the first post and must now be hidden.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tag3).getVisibility());
    }
}
