package app.download.ui;

import android.view.View;

import com.sd.huolient.beans.YouMoreListItemBean;

/**
 * Delegates a row's more-click to MoreListFragment.onMoreClick. The adapter, the row view and the
 * bean are all captured when the listener is built.
 */
public final class MoreItemClickListener2 implements View.OnClickListener {

    public final MoreListFragment.MoreListAdapter adapter;

    public final View itemView;

    public final YouMoreListItemBean bean;

    @Override
    public final void onClick(View view) {
        // The fragment is reached through the adapter, so the listener needs no
        // separate reference to it.
        adapter.onMoreClicked(itemView, bean, view);
    }

    public MoreItemClickListener2(MoreListFragment.MoreListAdapter adapter, View itemView, YouMoreListItemBean bean) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.bean = bean;
    }
}
