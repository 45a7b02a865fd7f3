/*
 * Binds each video bean to a row, showing its thumbnail from the picture URL with a placeholder
 * worked out from the video id, its formatted title, and its length text. Load-more is switched
 * on, so paging depends on the load-more listener the host registers.
 */
package app.download.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.update.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.beans.YouListItemBean;

import java.util.List;

public class DownloadListAdapter extends BaseQuickAdapter<YouListItemBean, BaseViewHolder> {

    public DownloadListAdapter(Context context, List<YouListItemBean> mDatas, int mLayoutResId) {
        super(mLayoutResId, mDatas);
        setEnableLoadMore(true);
        // Load-more is asked for once six items remain before the end of the list.
        setPreLoadNumber(6);
    }

    @Override
    public void convert(BaseViewHolder bh, YouListItemBean item) {

        ImageView pic = bh.getView(R.id.pic);
        TextView name = bh.getView(R.id.download_name);
        TextView timestmap = bh.getView(R.id.download_timestamp);

        ImageLoader.loadImage(mContext, item.getPic(), ImageLoader.placeholderFor(mContext, item.getVideo_id()), pic);
        name.setText(ImageLoader.formatText(item.getTitle()));
        timestmap.setText(item.getLength());
    }
}
