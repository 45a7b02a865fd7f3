package app.tiktok.list;

import android.content.Context;
import android.widget.ImageView;

import c.f.a.d_2;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;

import c.g.a.b.a.c_2;
import c.g.a.b.a.e_2;

import java.util.List;

/**
 * One list may mix HotVideoListItemBean and PersonalVideoListItemBean items. Any other item type
 * binds no image, and every getter returns null for it.
 */
public class MixedVideoAdapter<T> extends c_2<T, e_2> {
    public MixedVideoAdapter(Context context, List<T> videoList) {
        super(R.layout.item_tik_tok, videoList);
        d1(true);
        v1(2);
    }

    @Override
    public void A(e_2 helper, T item) {
        // Both known types load getPic() into R.id.thumb. Any other type leaves the view
        // untouched.
        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean video = (HotVideoListItemBean)item;

            d_2.D(H).v(video.getPic()).v1((ImageView) helper.k(R.id.thumb));
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean video = (PersonalVideoListItemBean)item;

            d_2.D(H).v(video.getPic()).v1((ImageView) helper.k(R.id.thumb));
        }
    }

    /**
     * Returns null for an item of neither known type.
     */
    public String getVideoId(int index) {
        T item = b0(index);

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
     * Only hot items carry a favourite flag, so personal items return null.
     */
    public String getIsFav(int index) {
        T item = b0(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getIs_fav();
        }
        return null;
    }

    public String getPic(int index) {
        T item = b0(index);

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
     * Only hot items have a scheme, so other items return null.
     */
    public String getScheme(int index) {
        T item = b0(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            return entity.getScheme();
        }
        return null;
    }

    public String getSrc(int index) {
        T item = b0(index);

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
        T item = b0(index);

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
     * Only hot items are updated; for any other type the call does nothing. setIsFav behaves the
     * same way.
     */
    public void setFireValue(int index, String value) {
        T item = b0(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            entity.setFire_value(value);
        }
    }

    public void setIsFav(int index, String value) {
        T item = b0(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            entity.setIs_fav(value);
        }
    }

    /**
     * Changes the item in place; nothing here refreshes its row.
     */
    public void setSrc(int index, String value) {
        T item = b0(index);

        if (item instanceof HotVideoListItemBean) {
            HotVideoListItemBean entity = (HotVideoListItemBean)item;

            entity.setSrc(value);
        } else if (item instanceof PersonalVideoListItemBean) {
            PersonalVideoListItemBean entity = (PersonalVideoListItemBean)item;

            entity.setSrc(value);
        }
    }
}
