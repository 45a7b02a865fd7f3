/*
 * Exercises the fans and attention lists, which share BaseUserListActivity and its
 * UserListAdapter, against the test backend. A seeded user is logged in before each test. Tests
 * wait with Backend.idleUntil for the two seeded rows, then click a row, force a refresh to fail,
 * or call the adapter's convert directly on a hand-built view holder. Binding two beans one after
 * another on the same holder checks that binding overwrites the views left by the previous user,
 * as happens when a RecyclerView reuses a row.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.Backend;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.sd.huolient.R;
import com.sd.huolient.beans.HomeInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        UserTests.logIn("小雨", "123456");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void aFansRowOpensThatUsersPage() throws Exception {
        FansListActivity list = Robolectric.buildActivity(FansListActivity.class).setup().get();
        Backend.idleUntil(() -> list.adapter.getData().size() == 2);
        // Position 1 is the second fan; its row is clicked below.
        HomeInfoBean fan = list.adapter.getData().get(1);
        assertEquals("大伟", fan.getUsername());

        // Clicking the row must start the personal center with that user's uid passed as a string
        // extra.
        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10004", started.getStringExtra("uid"));
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        AttentionListActivity list = Robolectric.buildActivity(AttentionListActivity.class).setup().get();
        Backend.idleUntil(() -> list.adapter.getData().size() == 2);
        Backend.stop();
        list.refreshLayout.setRefreshing(true);
        // loadData(true) is the refresh path. With the backend stopped it fails, and the two rows
        // loaded earlier must stay in the adapter.
        list.loadData(true);
        Backend.idleUntil(() -> !list.refreshLayout.isRefreshing());
        assertEquals(2, list.adapter.getData().size());
        Backend.start();
    }

    @Test
    public void aRecycledRowDropsThePreviousUsersTagsAndPlace() throws Exception {
        FansListActivity list = Robolectric.buildActivity(FansListActivity.class).setup().get();
        Backend.idleUntil(() -> list.adapter.getData().size() == 2);
        List<HomeInfoBean> fans = list.adapter.getData();
        // Inflated outside the list, so convert can be run repeatedly on the same views without
        // involving the RecyclerView.
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(list).inflate(R.layout.service_list_item, null));

        // The first fan has tags, so tag2 becomes visible. The next bind reuses this holder with a
        // bean that has neither.
        list.adapter.convert(holder, fans.get(0));
        assertEquals(View.VISIBLE, holder.getView(R.id.tag2).getVisibility());
        // no place, no tags
        list.adapter.convert(holder, new Gson().fromJson("{\"username\":\"新人\",\"is_online\":\"0\",\"sex\":\"1\",\"age\":\"18\"}", HomeInfoBean.class));
        assertEquals(View.GONE, holder.getView(R.id.tag1).getVisibility());
        assertEquals(View.GONE, holder.getView(R.id.location).getVisibility());
        assertFalse(holder.getView(R.id.tag2).isShown());
    }

    /**
     * Reads a TextView's text from the holder after a bind.
     */
    private static String shown(BaseViewHolder holder, int id) {
        return ((TextView) holder.getView(id)).getText().toString();
    }

    @Test
    public void aRowShowsBusyBesideTheDotOnlyThePlaceItHasAndNoStatusAsOffline() throws Exception {
        FansListActivity list = Robolectric.buildActivity(FansListActivity.class).setup().get();
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(list).inflate(R.layout.service_list_item, null));
        // Built with true as its last argument and null data, because only convert is called on
        // it.
        BaseUserListActivity.UserListAdapter withDot = new BaseUserListActivity.UserListAdapter(list, null, R.layout.service_list_item, true);
        Gson gson = new Gson();

        // An offline user is bound first, then one with is_online 2 and a city. The second bind
        // must replace both views: status 2 reads as busy and the city fills the location.
        withDot.convert(holder, gson.fromJson("{\"username\":\"甲\",\"is_online\":\"0\",\"sex\":\"1\",\"age\":\"20\"}", HomeInfoBean.class));
        withDot.convert(holder, gson.fromJson("{\"username\":\"乙\",\"is_online\":\"2\",\"sex\":\"1\",\"age\":\"20\",\"city\":\"广州\"}", HomeInfoBean.class));
        assertEquals("忙碌", shown(holder, R.id.online));
        assertEquals("广州", shown(holder, R.id.location));

        // Through the list's own adapter, a bean with no is_online field at all must read as
        // offline.
        list.adapter.convert(holder, gson.fromJson("{\"username\":\"丙\",\"sex\":\"2\",\"age\":\"20\"}", HomeInfoBean.class));
        assertEquals("离线", shown(holder, R.id.online));
    }
}
