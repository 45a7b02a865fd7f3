/*
 * Shows comment strings in swipeable rows, each built from the given layout around a
 * SlidingDeleteView whose content width is forced to the given width. Rows below systemCount
 * cannot be swiped; later rows can slide to reveal the edit and delete buttons. Taps on a comment,
 * edit or delete are passed to the hosting TikTokActivity's handleAction with codes 4, 2 and 3
 * plus the row position, so the Context given to the constructor must be that activity.
 */
package app.tiktok.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.base.SlidingDeleteView;
import com.sd.huolient.base.SwipeMenu;
import com.sd.huolient.playerui.TikTokActivity;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<String> {
    private int itemLayoutId;
    private int systemCommentCount;
    private int itemWidth;
    /**
     * -1 matches no row, so nothing is highlighted until a comment is tapped.
     */
    private int selectedPosition = -1;
    private SlidingDeleteView slidingDeleteView;

    public static class ViewHolder {
        public SlidingDeleteView slidingView;
        public TextView commentView;
        public SwipeMenu swipeMenu;
        public View deleteButton;
        public View editButton;

        private ViewHolder() {}
    }

    public CommentListAdapter(Context context, int resource, List<String> objects, int systemCount, int width) {
        super(context, resource, objects);
        itemLayoutId = resource;
        systemCommentCount = systemCount;
        itemWidth = width;
    }

    private void onDeleteClick(int position, View v) {
        // The cast throws ClassCastException if the adapter was built with any other Context.
        TikTokActivity activity = (TikTokActivity)getContext();

        activity.handleAction(3, position);
    }

    private void onEditClick(ViewHolder holder, int position, View v) {
        // The swiped row is closed before the edit action is handed to the activity.
        holder.slidingView.reset();
        TikTokActivity activity = (TikTokActivity)getContext();

        activity.handleAction(2, position);
    }

    private void onCommentClick(int position, View v) {
        selectedPosition = position;
        // Redraws all rows, so the previous selection loses its highlight and the tapped row gains
        // it.
        notifyDataSetChanged();
        TikTokActivity activity = (TikTokActivity)getContext();

        activity.handleAction(4, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.slidingView = convertView.findViewById(R.id.slidingview);
            LinearLayout layout = holder.slidingView.findViewById(R.id.show_content_view);

            // The width is set only when a row is first inflated; reused rows keep it.
            layout.getLayoutParams().width = itemWidth;
            holder.slidingView.setEnable(true);
            holder.commentView = convertView.findViewById(R.id.comment);
            holder.editButton = convertView.findViewById(R.id.edit_button);
            holder.deleteButton = convertView.findViewById(R.id.delete_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused view may still be slid open from its previous row, so it is closed before
            // it is bound again.
            holder.slidingView.reset();
        }

        if (position == selectedPosition) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.mainBackgroundColor));
        } else {
            // Color 0 is fully transparent, which clears a highlight left on a reused view.
            convertView.setBackgroundColor(0);
        }

        // With systemCount 2, positions 0 and 1 cannot slide and position 2 can; both branches set
        // the flag because reused views carry the previous row's state.
        if (position < systemCommentCount) {
            holder.slidingView.setEnable(false);
        } else {
            holder.slidingView.setEnable(true);
        }
        holder.commentView.setText(getItem(position));
        // Listeners are set again on each bind so that they capture the current position, not the
        // one the view was first created for.
        holder.deleteButton.setOnClickListener(v-> onDeleteClick(position, v));
        holder.editButton.setOnClickListener(v-> onEditClick(holder, position, v));
        holder.commentView.setOnClickListener(v-> onCommentClick(position, v));

        return convertView;
    }
}
