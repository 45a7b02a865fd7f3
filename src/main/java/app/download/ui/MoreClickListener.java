/*
 * Per-row click handler: onClick ignores the clicked view and passes the adapter's fragment, the
 * view stored at construction and the stored item to HotFragment.showPopupFor.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.beans.YouSubItemBean;

public final class MoreClickListener implements View.OnClickListener
{
    public final HotFragment.ChannelAdapter owner;
    public final View view;
    public final YouSubItemBean item;

    @Override
    public final void onClick(View view) {
        HotFragment.showPopupFor(owner.fragment, this.view, item);
    }

    public MoreClickListener(HotFragment.ChannelAdapter owner, View view, YouSubItemBean item){
        this.owner = owner;
        this.view = view;
        this.item = item;
    }
}
