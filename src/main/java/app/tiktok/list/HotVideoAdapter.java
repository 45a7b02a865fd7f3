/*
 * Binds a list of HotVideoListItemBean to RecyclerView rows of the item_tik_tok layout and loads
 * each item's pic URL into the row's thumbnail with Glide. onCreateViewHolder inflates a row and
 * finds the thumbnail once. onBindViewHolder then only takes the item at the position and starts
 * the image load. The item count reads the list's size on each call.
 */
package app.tiktok.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import java.util.List;

public class HotVideoAdapter extends RecyclerView.Adapter<HotVideoAdapter.ThumbViewHolder> {
    private Context context;
    private List<HotVideoListItemBean> videos;

    public HotVideoAdapter(List<HotVideoListItemBean> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, int position) {
        HotVideoListItemBean video = videos.get(position);

        // Glide clears any earlier request on the same ImageView, so a reused row does not end up
        // with the previous item's image.
        Glide.with(context).load(video.getPic()).into(ThumbViewHolder.getThumb(holder));
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the layout's own size parameters without
        // adding the view, which RecyclerView does itself.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, parent, false);

        return new ThumbViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static final class ThumbViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        public ThumbViewHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.thumb);
        }

        /**
         * Static accessor that exposes the private thumbnail field to the adapter.
         */
        public static ImageView getThumb(ThumbViewHolder thumbViewHolder) {
            return thumbViewHolder.thumb;
        }
    }
}
