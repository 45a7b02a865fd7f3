/*
 * Serves a fixed list of fragments to a ViewPager: the page count is the list size, and each
 * position returns the fragment at that index. The public items field keeps the list passed in.
 */
package app.home;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.BaseFragment;

import java.util.ArrayList;

public class SessionPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<BaseFragment> items;
    public SessionPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> items) {
        super(fm);
        this.items = items;
    }
    // 返回页卡的数量
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public BaseFragment getItem(int position) {
        return items.get(position);
    }
}
