package app.download.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.network.Backend;

import com.sd.huolient.R;
import com.sd.huolient.beans.YouSearchListItemBean;
import com.sd.huolient.longvideo.YouSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The long-video search screen: hints while typing, results for a keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private YouSearchActivity activity;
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
        Backend.stop();
    }

    @Test
    public void aKeywordShowsItsHintsThenOnlyMatchingResults() throws Exception {
        SearchHintFragment hints = shown(SearchHintFragment.class);
        box.setText("舞");
        Backend.idleUntil(() -> hints.hintAdapter.getData().size() == 4);
        for (String hint : hints.hintAdapter.getData()) assertTrue(hint, hint.contains("舞"));

        enter();
        SearchFragment results = shown(SearchFragment.class);
        Backend.idleUntil(() -> results.adapter.getData().size() == 5);
        for (YouSearchListItemBean item : results.adapter.getData()) assertTrue(item.getTitle(), item.getTitle().contains("舞"));
        assertTrue(hints.isHidden());

        box.setText("");
        shadowOf(getMainLooper()).idle();
        assertTrue(results.isHidden());
        assertFalse(hints.isHidden());
    }

    private void enter() {
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(getMainLooper()).idle();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        shadowOf(getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not added");
    }
}
