/*
 * Private-videos tab: tab type 5 keys its AppState list, and "/feeds/getPrivateList" is the
 * endpoint it pages from. onCreateView only logs and then defers to the base class.
 */
package app.personal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PrivateVideoListFragment extends AbstractPersonalListFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e("mamz", "private oncreate");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getTabType() {
        // Must differ from the public tab's 4, since AppState stores, counts pages for and clears
        // videos per tab type.
        return 5;
    }

    @Override
    public String getApiPath() {
        return "/feeds/getPrivateList";
    }
}
