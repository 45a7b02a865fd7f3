package app.home;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import java.util.List;

/**
 * Grid adapter for hot videos. Each cell loads its picture using a key built from the item id by
 * ImageLoader.placeholderFor.
 */
public class HotVideoAdapter extends BaseQuickAdapter<HotVideoListItemBean, BaseViewHolder> {

    public HotVideoAdapter(Context context, List<HotVideoListItemBean> datas, int layoutId) {
        super(layoutId, datas);
        setEnableLoadMore(true);
        setPreLoadNumber(6);
    }
    @Override
    public void convert(BaseViewHolder helper, HotVideoListItemBean item) {
        ImageLoader.loadImage(mContext, item.getPic(),
                ImageLoader.placeholderFor(mContext, item.getId()), helper.getView(R.id.img));
    }

}
