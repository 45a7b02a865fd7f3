/*
 * Reads uid, name and avatar from the intent, shows the avatar as a circle and the name as text,
 * then builds two fragments keyed by the same uid. The fragments are paged in a ViewPager tied to
 * a TabLayout, and the tab order follows the list order: HotFragment first, MoreListFragment
 * second.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.download.ui.HotFragment;
import app.download.ui.MoreListFragment;
import app.home.SessionPagerAdapter;
import app.update.ImageLoader;

import com.google.android.material.tabs.TabLayout;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import java.util.ArrayList;

/**
 * A user's long-video home page: avatar and name over two tabs, the channels the user subscribed
 * to (HotFragment) and the user's videos (MoreListFragment).
 */
public class YouHomePageActivity extends BaseActivity {

    /**
     * The extra keys here must match the ones onCreate reads: uid, name and avatar.
     */
    public static void launch(Context context, String uid, String name, String avatar) {
        Intent intent = new Intent(context, YouHomePageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_home_page_activity);

        setupWhiteToolbar("主页");

        String uid = getIntent().getStringExtra("uid");
        ImageLoader.loadCircleImage(this, getIntent().getStringExtra("avatar"), findViewById(R.id.avatar));
        ((TextView) findViewById(R.id.user_name)).setText(getIntent().getStringExtra("name"));

        HotFragment subs = new HotFragment();
        // Both fragments get the uid before the adapter is set, so it is already in place when the
        // pager creates their pages.
        subs.setUserId(uid);
        MoreListFragment videos = new MoreListFragment();
        videos.setUid(uid);
        ArrayList<BaseFragment> pages = new ArrayList<>();
        pages.add(subs);
        pages.add(videos);
        ViewPager pager = findViewById(R.id.viewpager);
        // The SessionPagerAdapter is given this two-page list; the pages appear in the list's
        // order.
        pager.setAdapter(new SessionPagerAdapter(getSupportFragmentManager(), pages));
        TabLayout tabs = findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter, so the labels are set after it;
        // labels set earlier would be lost.
        tabs.setupWithViewPager(pager);
        // getTabAt would return null with fewer pages, but the list above always holds two.
        tabs.getTabAt(0).setText("订阅");
        tabs.getTabAt(1).setText("视频");
    }
}
