/*
 * Callbacks for a video list: the current item changing, an item's visibility changing, and a
 * refresh request.
 */
package app.tiktok.list;

public interface PlaybackListener {

    void onItemChanged(int position, boolean isAutoAction);

    void onVisibilityChanged(boolean isVisible,int position);

    void onRefresh();
}
