/*
 * Exercises YouSearchActivity's two fragments, SearchHintFragment for suggestions while typing and
 * SearchFragment for results, plus the newest-searches screen, against the Backend test server
 * with a user signed in. The tests type into the edit box and trigger a search through the editor
 * action, the Enter key, or a tapped history word. They then wait until the result titles match
 * what the server returns. After each transition the tests check which fragment is hidden,
 * including after back presses and after the activity is recreated. Fragments are found by type in
 * the support FragmentManager, so the lookup also works on the restored instances after
 * recreation.
 */
package com.sd.huolient.longvideo;

import static android.os.Looper.getMainLooper;
import static com.sd.huolient.longvideo.LongVideoPlayerTest.row;
import static com.sd.huolient.longvideo.LongVideoPlayerTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ui.SearchFragment;
import app.download.ui.SearchHintFragment;
import app.base.AppState;
import app.network.Backend;

import com.sd.huolient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Long-video search and the newest searches. */
@RunWith(RobolectricTestRunner.class)
public class YouSearchTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        LongVideoPlayerTest.signIn("小雨", "123456");
    }

    @After
    public void tearDown() {
        AppState.logout(RuntimeEnvironment.getApplication()); // no signed-in user left for the next test class
        Backend.stop();
    }

    @Test
    public void aKeywordShowsItsHintsThenOnlyItsMatchesAndTheSortReordersThem() throws Exception {
        YouSearchActivity activity = Robolectric.buildActivity(YouSearchActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.edit);
        edit.setText("舞");
        SearchHintFragment hints = (SearchHintFragment) fragment(activity, SearchHintFragment.class);
        // The server returns four hints for this character, and every one must contain it.
        Backend.idleUntil(() -> hints.hintAdapter.getData().size() == 4); // hints while typing
        for (String hint : hints.hintAdapter.getData()) assertTrue(hint, hint.contains("舞"));
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        // The results are read from SearchFragment's view, so that fragment must already have
        // created its view.
        RecyclerView results = results(activity);
        // The five matches in the server's default order, which the sort below changes.
        List<String> matches = Arrays.asList("舞蹈教学合集", "爵士舞基础教学", "韩舞翻跳合集", "古典舞 水袖", "猫咪跳舞");
        Backend.idleUntil(() -> titles(results).equals(matches));

        // The right-hand control opens the sort dialog, in which item 1 orders by upload time.
        activity.findViewById(R.id.right).performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(1); // 上传时间: the newest first
        List<String> newest = Arrays.asList("舞蹈教学合集", "猫咪跳舞", "韩舞翻跳合集", "爵士舞基础教学", "古典舞 水袖");
        Backend.idleUntil(() -> titles(results).equals(newest));
        // The match is repeated as an assertion so that JUnit reports the final order on failure.
        assertEquals(newest, titles(results));
        // Once results are shown, the hints fragment is hidden.
        assertTrue(hints.isHidden());

        edit.setText(""); // an empty box shows the hints again
        // Runs pending main-thread work, such as fragment transactions, before the hidden states
        // are read.
        shadowOf(getMainLooper()).idle();
        assertTrue(fragment(activity, SearchFragment.class).isHidden());
        assertFalse(hints.isHidden());
    }

    @Test
    public void aWordOfTheNewestSearchesIsSearchedAndBackClosesTheScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YouMoreSearchActivity.start(host);
        // Builds the history screen from the intent the host recorded.
        YouMoreSearchActivity history = Robolectric.buildActivity(YouMoreSearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView words = history.findViewById(R.id.hot_grid_view);
        // Waits for more than one item, because rows 0 and 1 are read next.
        Backend.idleUntil(() -> words.getAdapter().getItemCount() > 1);
        // The words are listed newest first.
        assertEquals("舞蹈", LongVideoPlayerTest.text(row(words, 0), R.id.words));
        assertEquals("猫", LongVideoPlayerTest.text(row(words, 1), R.id.words));

        // A tapped word launches YouSearchActivity, which searches that word at once without the
        // user typing.
        row(words, 1).performClick();
        YouSearchActivity search = Robolectric.buildActivity(YouSearchActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        RecyclerView results = results(search);
        Backend.idleUntil(() -> titles(results).equals(Collections.singletonList("猫咪跳舞")));
        // On a screen opened with a word, back finishes it directly, unlike a typed search (see
        // the next test).
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void backFromTypedResultsReturnsToTheHintsWithTheWord() throws Exception {
        YouSearchActivity activity = Robolectric.buildActivity(YouSearchActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.edit);
        edit.setText("猫");
        // Sends a full Enter press, down then up, as a hardware key would.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        RecyclerView results = results(activity);
        Backend.idleUntil(() -> titles(results).equals(Collections.singletonList("猫咪跳舞")));

        // The first back press leaves the results for the hints and keeps the word in the box.
        // Only the second back press finishes the screen.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(fragment(activity, SearchFragment.class).isHidden());
        assertFalse(fragment(activity, SearchHintFragment.class).isHidden());
        assertEquals("猫", edit.getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenHoldsOnePageOfEachAndSearches() throws Exception {
        ActivityController<YouSearchActivity> controller = Robolectric.buildActivity(YouSearchActivity.class).setup();
        // recreate() destroys and rebuilds the activity. The count of 2 below checks that the
        // restored fragments were not added a second time.
        controller.recreate();
        YouSearchActivity activity = controller.get();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        EditText edit = activity.findViewById(R.id.edit);
        edit.setText("猫");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = results(activity);
        Backend.idleUntil(() -> titles(results).equals(Collections.singletonList("猫咪跳舞")));
        assertFalse(fragment(activity, SearchFragment.class).isHidden());
    }

    private static RecyclerView results(YouSearchActivity activity) {
        return fragment(activity, SearchFragment.class).getView().findViewById(R.id.hot_grid_view);
    }

    /**
     * Returns the first fragment of the given type. It throws AssertionError so that a missing
     * fragment fails the test with its type named.
     */
    private static Fragment fragment(YouSearchActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type);
    }
}
