/*
 * Feed over the "getRandList" endpoint; everything else comes from AbstractListFragment.
 */
package app.feed;

public class RandListFragment extends AbstractListFragment {

    @Override
    public String getApiPath() {
        return "getRandList";
    }
}
