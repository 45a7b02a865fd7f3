/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no served registry has:
 * a tab strip of title views with an indicator line, bound to a ViewPager. Called members only.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
