package app.home;

import a.n.a.g_2;
import a.n.a.k_2;

import app.personal.AbstractPersonalListFragment;

import java.util.ArrayList;

/**
 * Pages come straight from the given list, which is kept by reference. Changing that list changes
 * the pages, and a position must lie within its size.
 */
public class HomePagerAdapter extends k_2 {
	public ArrayList<AbstractPersonalListFragment> fragments;
	public HomePagerAdapter(g_2 fm,ArrayList<AbstractPersonalListFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int e() {
		return fragments.size();
	}

	@Override
	public AbstractPersonalListFragment v(int position) {
		return fragments.get(position);
	}

	/** The page at position (PersonalCenterActivity reloads the shown list through it). */
	public AbstractPersonalListFragment getFragment(int position) {
		return fragments.get(position);
	}
}
