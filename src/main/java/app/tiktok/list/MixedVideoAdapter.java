/*
 * Adapts a list that may hold both HotVideoListItemBean and PersonalVideoListItemBean items to the
 * item_tik_tok layout through BaseQuickAdapter, with load-more on. convert loads each item's pic
 * into the thumbnail with Glide. The getters and setters that take an index let callers read or
 * change fields of the item at that position without knowing its type. Each one checks the item's
 * runtime type: id, pic, src and uid work for either bean; fav, scheme and fire value only for the
 * hot bean. Any other type gives null from a getter or no change from a setter.
 */
package app.tiktok.list;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MixedVideoAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    public MixedVideoAdapter(Context context, List<T> videoList) {
        super(R.layout.item_tik_tok, videoList);
        // A preload number of 2 tells the library to ask for more items when the list scrolls to
        // within two items of its end, not only at the very last one.
        setEnableLoadMore(true);
        setPreLoadNumber(2);
    }

    @Override
    public void convert(BaseViewHolder helper, T item) {
        // Items that are neither bean type are bound without an image load.
        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean video = (HotVideoListItemBean)item;

            Glide.with(mContext).load(video.getPic()).into((ImageView) helper.getView(R.id.thumb));
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean video = (PersonalVideoListItemBean)item;

            Glide.with(mContext).load(video.getPic()).into((ImageView) helper.getView(R.id.thumb));
        }
    }

    public String getVideoId(int index) {
        // A null from getItem matches neither instanceof check and falls through to the null
        // return.
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getId();
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean entity = (PersonalVideoListItemBean)item;

            return entity.getId();
        }
        return null;
    }

    /**
     * Only hot items carry a fav flag, so personal items return null, the same as unknown ones.
     */
    public String getIsFav(int index) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getIs_fav();
        }
        return null;
    }

    public String getPic(int index) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getPic();
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean entity = (PersonalVideoListItemBean)item;

            return entity.getPic();
        }
        return null;
    }

    /**
     * Scheme is likewise read only from hot items.
     */
    public String getScheme(int index) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getScheme();
        }
        return null;
    }

    public String getSrc(int index) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getSrc();
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean entity = (PersonalVideoListItemBean)item;

            return entity.getSrc();
        }
        return null;
    }

    public String getUid(int index) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getUid();
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean entity = (PersonalVideoListItemBean)item;

            return entity.getUid();
        }
        return null;
    }

    /**
     * Writes into the bean itself and does not notify the adapter; personal items are left
     * unchanged.
     */
    public void setFireValue(int index, String value) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            entity.setFire_value(value);
        }
    }

    public void setIsFav(int index, String value) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            entity.setIs_fav(value);
        }
    }

    /**
     * Both bean types accept a new src. The thumbnail stays as bound, since convert reads only
     * pic.
     */
    public void setSrc(int index, String value) {
        T item = getItem(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            entity.setSrc(value);
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean entity = (PersonalVideoListItemBean)item;

            entity.setSrc(value);
        }
    }
}
