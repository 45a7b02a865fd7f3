package app.home;

import android.content.Context;
import android.widget.ImageView;

import c.g.a.b.a.c_2;
import c.g.a.b.a.e_2;

import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import java.util.List;

/**
 * Grid adapter for hot videos. Each cell loads its picture using a key built from the item id by
 * ImageLoader.buildImageKey.
 */
public class HotVideoAdapter extends c_2<HotVideoListItemBean, e_2> {

    public HotVideoAdapter(Context context, List<HotVideoListItemBean> datas, int layoutId) {
        super(layoutId, datas);
        d1(true);
        v1(6);
    }
    @Override
    public void A(e_2 helper, HotVideoListItemBean item) {
        ImageLoader.loadImage(H, item.getPic(),
                ImageLoader.buildImageKey(H, item.getId()), (ImageView) helper.k(R.id.img));
    }

}
