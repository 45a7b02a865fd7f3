/*
 * Holds an adapter, a view and a YouSubItemBean, and on click passes the adapter's outer
 * reference, the stored view and the item to YouMoreNewSubFragment.showMorePopupFor.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.longvideo.YouMoreNewSubFragment;

public final class SubItemClickListener implements View.OnClickListener {
   public final YouMoreNewSubFragment.SubItemAdapter adapter;
   public final View view;
   public final YouSubItemBean item;

   public SubItemClickListener(YouMoreNewSubFragment.SubItemAdapter adapter, View view, YouSubItemBean item) {
      this.adapter = adapter;
      this.view = view;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      // The view stored at construction is passed on, not the clicked view argument.
      YouMoreNewSubFragment.showMorePopupFor(adapter.outer, this.view, item);
   }
}
