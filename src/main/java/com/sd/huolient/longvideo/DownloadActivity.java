/*
 * Hosts a two-tab download screen: a DownloadingFragment page and a DownloadedFragment page in a
 * ViewPager, with a MagicIndicator tab strip above it. initViews builds the strip from the titles
 * list and the pager from a fragment list in the same order, so index 0 is the in-progress page
 * and index 1 the finished page in both. ViewPagerHelper.bind keeps the strip and pager in step,
 * and tapping the active tab scrolls its fragment to the top instead of switching. Back presses go
 * first to the current fragment when it implements BackHandler.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.download.ui.DownloadedFragment;
import app.download.ui.DownloadingFragment;
import app.download.ui.BackHandler;
import app.home.SessionPagerAdapter;
import app.update.DensityUtils;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class DownloadActivity extends BaseActivity {

    private DownloadedFragment downloadedFragment;
    private DownloadingFragment downloadingFragment;
    private SessionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Tab labels by page index, in the same order as the fragments added in initViewPager; titles
     * are only ever appended, so running initIndicator twice would duplicate the tabs.
     */
    public List<String> titles = new ArrayList<>();
    private MagicIndicator magicIndicator;
    private CommonNavigatorAdapter navigatorAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initStatusBarDefault();
        setToolbarBackClick();
        initViews();
    }

    public void initViews() {
        viewPager = findViewById(R.id.viewpager);
        magicIndicator = findViewById(R.id.magic_indicator);

        // The indicator is built before pagerAdapter exists; this works because tab clicks read
        // pagerAdapter only when they happen, after initViewPager has run.
        initIndicator();
        initViewPager();
    }

    private void initIndicator() {
        titles.add("下载中");
        titles.add("已下载");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs across the full width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 20 dp width set below, not the
                // title's width; all sizes go through dp2px so they scale with screen density.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtils.dp2px(getApplicationContext(), 3));
                indicator.setLineWidth(DensityUtils.dp2px(getApplicationContext(), 20));
                indicator.setColors(0xffff0000);
                indicator.setRoundRadius(50);
                indicator.setYOffset(DensityUtils.dp2px(getApplicationContext(), 7));
                return indicator;
            }


            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                // The title blends between the normal and selected colors as the pager scrolls
                // from one tab to the next.
                titleView.setNormalColor(0xff979797);
                titleView.setSelectedColor(0xff323232);
                titleView.setText(titles.get(index));
                titleView.setTextSize(18f);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("mamz", "index=" + index);
                        // Tapping the tab already shown scrolls its fragment to the top; any other
                        // tab switches pages, and the bound indicator follows.
                        if (viewPager.getCurrentItem() == index) {
                            pagerAdapter.getItem(index).scrollToTop();
                        } else {
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }
        };

        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the activity directly. It does not go through
        // onBackPressed and its BackHandler.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViewPager() {
        ArrayList<BaseFragment> list = new ArrayList<>();
        downloadingFragment = new DownloadingFragment();
        downloadedFragment = new DownloadedFragment();
        list.add(downloadingFragment);
        list.add(downloadedFragment);

        // The adapter serves fragments from this list by position, which the tab click and
        // onBackPressed both rely on through getItem.
        pagerAdapter = new SessionPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        // Binding after setAdapter lets page scrolls and selections drive the indicator's
        // underline and title colors.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Pairs a tab title with its fragment; the constructor is private, so only this activity can
     * create one.
     */
    public class TabInfo {
        public String title;
        public Fragment fragment;

        private TabInfo(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    @Override public void onBackPressed() {
        // If the current page is a BackHandler whose onBackPressed() returns true, the back press is
        // consumed and the activity stays open. Any other page falls through to the default back
        // handling.
        BaseFragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof BackHandler) {
            if (((BackHandler) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
