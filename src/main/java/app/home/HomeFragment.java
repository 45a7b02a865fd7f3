/*
 * Home screen that pages between four tab fragments in a ViewPager, with a tab strip living in the
 * host activity's toolbar. onCreateView takes the indicator from MainActivity, builds its titles
 * and underline in initIndicator, then creates the fragments and binds the indicator to the pager
 * in initViewPager. Tapping the title of the tab already shown scrolls that tab to the top instead
 * of switching. The toolbar download item opens the user's web download address in a browser
 * chooser once ImageLoader.checkPermission allows it.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.base.AppState;
import app.base.BaseFragment;
import app.update.DensityUtils;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.homeui.MainActivity;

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

public class HomeFragment extends BaseFragment {

    /**
     * Root view of this fragment's layout, set only after the indicator and pager are built.
     */
    private View rootView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * The four tab fragments in pager order; index 0 to 3 lines up with the four titles in
     * initIndicator.
     */
    private FavoriteFragment firstTab;
    private RandomVideoRequest secondTab;
    private HotVideoFragment thirdTab;
    private LiveFragment fourthTab;
    /**
     * Read by the title click listeners; it is assigned in initViewPager after those listeners are
     * created, which works because they read it only when a click happens.
     */
    private SessionPagerAdapter pagerAdapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated toolbar menu supplies the download item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.activity_main_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.beauty_fragment, container, false);
        viewPager = root.findViewById(R.id.viewpager);
        // The tab strip belongs to the host activity, so this fragment must be hosted by
        // MainActivity or the cast throws ClassCastException.
        magicIndicator = (MagicIndicator) ((MainActivity)getActivity()).getTabTopView(0);
        // magicIndicator and viewPager must be set before these calls: initIndicator installs the
        // navigator on the indicator, and initViewPager binds that same indicator to the pager.
        initIndicator();
        initViewPager();
        this.rootView = root;
        // Without this, onCreateOptionsMenu is never called and the download item is not shown.
        setHasOptionsMenu(true);
        return root;
    }
    private void initIndicator(){
        // Four titles, in the same order as the fragments added in initViewPager.
        final List<String> titles = new ArrayList<>();
        titles.add("收藏");
        titles.add("发现");
        titles.add("最新");
        titles.add("电视");

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles==null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(0xFF979797);
                title.setSelectedColor(0xFF323232);
                title.setText(titles.get(index));
                title.setTextSize(18f);
                title.getPaint().setFakeBoldText(true);
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("mamz","index="+index);
                        // A tap on the current tab asks that tab's fragment to scroll to its top,
                        // and returns without changing the page.
                        if(HomeFragment.this.viewPager.getCurrentItem() == index){
                            pagerAdapter.getItem(index).scrollToTop();
                            return;
                        }
                        HomeFragment.this.viewPager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed-width line, 20dp wide and 3dp tall, rather than
                // sizing the line to the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtils.dp2px(getAppContext(), 3));
                indicator.setLineWidth(DensityUtils.dp2px(getAppContext(), 20));
                indicator.setColors(Color.RED);
                // The round radius is much larger than the line height, so both ends of the line
                // are fully rounded.
                indicator.setRoundRadius(50f);
                indicator.setYOffset(DensityUtils.dp2px(getAppContext(), 2));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }
    private void initViewPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // The order here sets page indices and must match the titles list.
        fragments.add(firstTab = new FavoriteFragment());
        fragments.add(secondTab = new RandomVideoRequest());
        fragments.add(thirdTab = new HotVideoFragment());
        fragments.add(fourthTab = new LiveFragment());
        pagerAdapter = new SessionPagerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps the pages on either side of any of the four pages alive, so tab
        // fragments and their loaded lists are not destroyed when switching.
        viewPager.setOffscreenPageLimit(3);
        // 绑定
        ViewPagerHelper.bind(magicIndicator,viewPager);
        // The pager opens on the second tab rather than the first.
        viewPager.setCurrentItem(1);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the download item is handled here; every other item goes to the default handling.
        if(item.getItemId() != R.id.toolbar_download){
            return super.onOptionsItemSelected(item);
        }
        // When the check fails the item still counts as handled, so nothing else reacts to it.
        if(!ImageLoader.checkPermission(getActivity(),"只有年会员才能批量下载", 2)){
            return true;
        }
        // The address comes from the cached user info, so this expects getUserInfo to return an
        // object here.
        Uri webpage = Uri.parse(AppState.getUserInfo(getAppContext()).getWeb_down_url());
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app can open the address, nothing is started, and the item is still
        // reported as handled.
        if (intent.resolveActivity(getAppContext().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
        return true;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
