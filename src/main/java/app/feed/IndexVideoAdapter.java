/*
 * Binds each IndexVideoListItemBean to the shared list item layout, filling the picture, title and
 * length views, and turns load-more on when the adapter is built.
 */
package app.feed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.beans.IndexVideoListItemBean;

import java.util.List;

public class IndexVideoAdapter extends BaseQuickAdapter<IndexVideoListItemBean, BaseViewHolder> {

    public IndexVideoAdapter(Context context, List<IndexVideoListItemBean> mDatas, int layoutId) {
        super(layoutId, mDatas);
        setEnableLoadMore(true);
        // Load-more is requested once the user scrolls within 6 items of the end of the list.
        setPreLoadNumber(6);
    }

    @Override
    public void convert(BaseViewHolder helper, IndexVideoListItemBean item) {

        ImageView imgView = helper.getView(R.id.pic);
        TextView nameView = helper.getView(R.id.download_name);
        TextView timeView = helper.getView(R.id.download_timestamp);

        // The placeholder is chosen from the item's id by ImageLoader.placeholderFor, so a given
        // item always gets the same placeholder.
        ImageLoader.loadImage(mContext, item.getPic(), ImageLoader.placeholderFor(mContext, item.getId()), imgView);
        nameView.setText(ImageLoader.formatText(item.getTitle()));
        timeView.setText(item.getLength());
    }

}
