/*
 * Builds a four-page pager of video lists (favorites, dance, music, film) and drives it from a tab
 * strip owned by the host activity. onCreateView finds the pager, fetches that strip and fills it
 * with styled titles. It then creates the pages and binds the strip and pager together, so the
 * strip must exist before setupPager runs. Tapping the selected title scrolls its page to the top,
 * and tapping another title switches pages. The fragment also adds a search action to the toolbar.
 */
package app.download.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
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

import app.base.BaseFragment;
import app.home.SessionPagerAdapter;
import app.update.DensityUtils;

import com.sd.huolient.R;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.longvideo.YouSearchActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class VideoPagerFragment extends BaseFragment {
    private View rootView;
    private ViewPager viewPager;
    private SessionPagerAdapter pagerAdapter;
    private MagicIndicator indicator;

    private TabTypeOne danceFragment;
    private TabTypeTwo musicFragment;
    private TabTypeThree filmFragment;
    private FavoriteFragment collectFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beauty_fragment, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        // The host must be MainActivity and its top view at index 1 must be a MagicIndicator;
        // otherwise the casts throw.
        indicator = (MagicIndicator) ((MainActivity) getActivity()).getTabTopView(1);
        setupIndicator();
        setupPager();

        rootView = view;
        // Without this call the framework never calls onCreateOptionsMenu, and the search action
        // would not appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_you_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action opens YouSearchActivity; the event still goes to super, so the return
        // value is whatever the base class answers.
        if (item.getItemId() == R.id.toolbar_search) {
            Intent intent = new Intent(getActivity(), YouSearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupIndicator() {
        // The title order must match the fragment order in setupPager, because both are addressed
        // by the same position.
        final List<String> titles = new ArrayList<>();
        titles.add("收藏");
        titles.add("舞蹈");
        titles.add("音乐");
        titles.add("影视");

        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // A fixed 20dp by 3dp red bar in MODE_EXACTLY, offset 2dp from the bottom, with
                // rounded ends.
                linePagerIndicator.setLineHeight(DensityUtils.dp2px(getAppContext(), 3.0f));
                linePagerIndicator.setLineWidth(DensityUtils.dp2px(getAppContext(), 20.0f));
                linePagerIndicator.setColors(Color.RED);
                linePagerIndicator.setRoundRadius(50);
                linePagerIndicator.setYOffset(DensityUtils.dp2px(getAppContext(), 2.0f));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Titles fade from grey to near-black as their page becomes selected, and use bold
                // 18sp text.
                colorTransitionPagerTitleView.setNormalColor(0xff979797);
                colorTransitionPagerTitleView.setSelectedColor(0xff323232);
                colorTransitionPagerTitleView.setText(titles.get(position));
                colorTransitionPagerTitleView.setTextSize(18f);
                TextPaint paint = colorTransitionPagerTitleView.getPaint();
                paint.setFakeBoldText(true);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("mamz", "index=" + position);
                        // pagerAdapter is assigned in setupPager, which runs right after this
                        // method, so it is set before any title can be tapped.
                        if (viewPager.getCurrentItem() == position) {
                            pagerAdapter.getItem(position).scrollToTop();
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        indicator.setNavigator(navigator);
    }

    private void setupPager() {
        // Positions are 0 favorites, 1 dance, 2 music and 3 film, matching the titles list.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(collectFragment = new FavoriteFragment());
        fragments.add(danceFragment = new TabTypeOne());
        fragments.add(musicFragment = new TabTypeTwo());
        fragments.add(filmFragment = new TabTypeThree());

        pagerAdapter = new SessionPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with four pages keeps every page attached, so switching tabs does not
        // rebuild a list.
        viewPager.setOffscreenPageLimit(3);
        ViewPagerHelper.bind(indicator, viewPager);
        // The pager opens on the dance tab rather than on favorites.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
