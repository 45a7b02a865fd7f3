/*
 * HotListFragment variant that reports source type 3 and the random-list endpoint path.
 */
package app.home;

public class RandomVideoRequest extends HotListFragment {

    @Override
    public int getSourceType() {
        return 3;
    }

    @Override
    public String getCategory() {
        return "/hot_video/getRandList";
    }
}
