/*
 * Sends a tap to the fragment's static more-popup helper, passing the adapter's fragment and the
 * anchor view and item fixed at construction; the clicked view itself is ignored.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.longvideo.YouMoreListFragment;

public final class MoreItemClickListener implements View.OnClickListener {
    public final YouMoreListFragment.VideoListAdapter owner;
    public final View anchor;
    public final YouMoreListItemBean item;

    public MoreItemClickListener(YouMoreListFragment.VideoListAdapter videoListAdapter, View view, YouMoreListItemBean youMoreListItemBean) {
        this.owner = videoListAdapter;
        this.anchor = view;
        this.item = youMoreListItemBean;
    }

    @Override
    public final void onClick(View view) {
        YouMoreListFragment.showMorePopupFor(owner.fragment, anchor, item);
    }
}
