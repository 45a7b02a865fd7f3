/*
 * Feed over the "getList" endpoint; all loading and display come from AbstractListFragment.
 */
package app.feed;

public class ListFragment extends AbstractListFragment {

    @Override
    public String getApiPath() {
        return "getList";
    }
}
