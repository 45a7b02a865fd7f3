/*
 * Pager adapter backed by the fragment list the caller passes in, held as-is and not copied. Page
 * count and positions come straight from that list, and getItem and getFragment return the same
 * element.
 */
package app.home;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.personal.AbstractPersonalListFragment;

import java.util.ArrayList;

public class HomePagerAdapter extends FragmentPagerAdapter {
	public ArrayList<AbstractPersonalListFragment> fragments;
	public HomePagerAdapter(FragmentManager fm,ArrayList<AbstractPersonalListFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public AbstractPersonalListFragment getItem(int position) {
		return fragments.get(position);
	}

	/** The page at position (PersonalCenterActivity reloads the shown list through it). */
	public AbstractPersonalListFragment getFragment(int position) {
		return fragments.get(position);
	}
}
