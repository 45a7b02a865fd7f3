/*
 * Binds each PersonalVideoListItemBean into a grid cell by loading its picture with Glide, and
 * turns load-more on with a preload distance of 6 items.
 */
package app.personal;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.beans.PersonalVideoListItemBean;

import java.util.List;

public class PersonalVideoAdapter extends BaseQuickAdapter<PersonalVideoListItemBean, BaseViewHolder> {

    public PersonalVideoAdapter(Context context, List<PersonalVideoListItemBean> data, int layoutId) {
        super(layoutId, data);
        setEnableLoadMore(true);
        setPreLoadNumber(6);
    }

    @Override
    public void convert(BaseViewHolder helper, PersonalVideoListItemBean item) {
        // Only the picture is bound; the cell shows no title or other text.
        Glide.with(mContext).load(item.getPic()).into((ImageView)helper.getView(R.id.img));
    }
}
