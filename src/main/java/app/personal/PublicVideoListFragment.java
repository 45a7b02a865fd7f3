/*
 * Public-videos tab: tab type 4 keys its AppState list, and "/feeds/getPublicList" is the endpoint
 * it pages from. onCreateView only logs and then defers to the base class.
 */
package app.personal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PublicVideoListFragment extends AbstractPersonalListFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e("mamz", "public oncreate");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getTabType() {
        // Must differ from the private tab's 5, since AppState stores, counts pages for and clears
        // videos per tab type.
        return 4;
    }

    @Override
    public String getApiPath() {
        return "/feeds/getPublicList";
    }
}
