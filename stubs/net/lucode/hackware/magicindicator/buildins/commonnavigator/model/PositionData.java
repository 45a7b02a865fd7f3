/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no served registry has:
 * a tab strip of title views with an indicator line, bound to a ViewPager. Called members only.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one title sits in the navigator, and where its text sits inside it. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentRight;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
