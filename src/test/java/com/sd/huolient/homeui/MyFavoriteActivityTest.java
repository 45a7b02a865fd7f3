/*
 * Checks the favourites grid. For a user with favourites, the grid's adapter and AppState's video
 * list 2 hold the backend's two items, and destroying the screen empties that list. For a user
 * with none, the grid shows a single child that holds the empty message.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.home.HotVideoAdapter;
import app.network.Backend;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyFavoriteActivityTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void gridShowsTheBackendsFavouritesAndIsClearedOnClose() throws Exception {
        Backend.logIn("小雨", "123456");
        ActivityController<MyFavoriteActivity> screen = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        HotVideoAdapter adapter = (HotVideoAdapter) ((RecyclerView) screen.get().findViewById(R.id.hot_grid_view)).getAdapter();
        // Polls the adapter's data rather than laid-out children, since ids and order can be read
        // without any layout.
        Backend.idleUntil(() -> adapter.getData().size() == 2);
        assertEquals("5", adapter.getData().get(0).getId());
        // The same items sit in AppState list 2, the second being id 3; closing the screen must
        // leave that list empty, as the next steps check.
        assertEquals("3", ((HotVideoListItemBean) AppState.getVideoList(2).get(1)).getId());
        // The full pause, stop and destroy sequence is run because clearing the shared list is
        // expected when the screen ends.
        screen.pause().stop().destroy();
        assertEquals(0, AppState.getVideoList(2).size());
    }

    @Test
    public void noFavouritesShowsTheEmptyMessage() throws Exception {
        Backend.logIn("莉莉", "lily888");
        MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.hot_grid_view);
        // Even with no favourites the grid gets one child, but only after measure and layout; that
        // child is a ViewGroup whose first child is the TextView with the empty message.
        Backend.idleUntil(() -> {
            grid.measure(0, 0);
            grid.layout(0, 0, 480, 800);
            return grid.getChildCount() == 1;
        });
        assertEquals("您还没有任何收藏哦", ((TextView) ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
