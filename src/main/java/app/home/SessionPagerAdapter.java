package app.home;

import a.n.a.g_2;
import a.n.a.k_2;

import app.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pager adapter that keeps the caller's list itself, so later changes to that list show through.
 */
public class SessionPagerAdapter extends k_2 {
    public ArrayList<BaseFragment> items;
    public SessionPagerAdapter(g_2 fm, ArrayList<BaseFragment> items) {
        super(fm);
        this.items = items;
    }
    // 返回页卡的数量
    @Override
    public int e() {
        return items.size();
    }
    @Override
    public BaseFragment v(int position) {
        return items.get(position);
    }
}
