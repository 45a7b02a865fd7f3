/*
 * Shows a three-column grid of seven shortcut tiles and opens a screen for the tapped one. The
 * tiles come from a static array wrapped as a list. The inner adapter draws each tile's title and
 * icon, and a click is routed by its position alone in a switch. The last two tiles check the
 * login first. The toolbar gains a search action.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.base.BaseFragment;
import app.update.DensityUtils;
import app.update.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.homeui.MessageActivity;
import com.sd.huolient.longvideo.DownloadActivity;
import com.sd.huolient.longvideo.YouHomePageActivity;
import com.sd.huolient.longvideo.YouMoreListActivity;
import com.sd.huolient.longvideo.YouMoreSearchActivity;
import com.sd.huolient.longvideo.YouMoreSubActivity;
import com.sd.huolient.longvideo.YouSearchActivity;

import java.util.Arrays;
import java.util.List;

public class MoreGridFragment extends BaseFragment {
    private List<MoreItem> items;
    private RecyclerView recyclerView;
    public MoreItemAdapter adapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_you_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item just passes to super.
        if (item.getItemId() == R.id.toolbar_search) {
            Intent intent = new Intent(getActivity(), YouSearchActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Only the left edge gets 8dp of padding; the grid has no right or vertical padding.
        int itemSpace = DensityUtils.dp2px(getAppContext(), 8f);
        recyclerView.setPadding(itemSpace, 0, 0, 0);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Arrays.asList gives a fixed-size view of the static array, so adding or removing tiles
        // through the adapter throws UnsupportedOperationException; change the array instead.
        items = Arrays.asList(moreItems);
        adapter = new MoreItemAdapter(getContext(), items, R.layout.main_more_fragment_item);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MoreItem item = MoreGridFragment.this.adapter.getItem(position);
                // The case numbers are array indices, so reordering moreItems without updating
                // this switch sends taps to the wrong screen. Positions 1 to 3 share one list
                // screen, each with its own path and title.
                switch (position) {
                    case 0:
                        YouMoreSearchActivity.start(getActivity());
                        break;
                    case 1:
                        YouMoreListActivity.start(getActivity(), "/you_new_fav", "最新收藏");
                        break;
                    case 2:
                        YouMoreListActivity.start(getActivity(), "/you_new_play", "最新播放");
                        break;
                    case 3:
                        YouMoreListActivity.start(getActivity(), "/you_new_down", "最新下载");
                        break;
                    case 4:
                        YouMoreSubActivity.start(getActivity());
                        break;
                    case 5:
                        // When checkLogin answers false the tap is dropped; the profile page needs
                        // the stored uid, name and avatar.
                        if (!ImageLoader.checkLogin(getActivity(), "请先登录", 0))
                            return;
                        YouHomePageActivity.launch(getActivity(),
                                AppState.getUid(getContext()),
                                AppState.getUsername(getContext()),
                                AppState.getUserInfo(getContext()).getCdn_avatar());
                        break;
                    case 6:
                        // Download management needs the same login check as the profile tile.
                        if (!ImageLoader.checkLogin(getActivity(), "请先登录", 0))
                            return;
                        Intent downloadIntent = new Intent(getContext(), DownloadActivity.class);
                        startActivity(downloadIntent);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // This is required for onCreateOptionsMenu to be called, which adds the search action.
        setHasOptionsMenu(true);

        return recyclerView;
    }

    /**
     * The order here defines the click positions handled above; each title holds a line break so
     * its label spans two lines.
     */
    private static final MoreItem[] moreItems = {
            new MoreItem(R.mipmap.you_more_search, "最新\n搜索", MessageActivity.class),
            new MoreItem(R.mipmap.you_more_collect, "最新\n收藏", MessageActivity.class),
            new MoreItem(R.mipmap.you_more_playlist, "最新\n播放", MessageActivity.class),
            new MoreItem(R.mipmap.you_more_download, "最新\n下载", MessageActivity.class),
            new MoreItem(R.mipmap.you_more_sub, "最新\n订阅", MessageActivity.class),
            new MoreItem(R.mipmap.you_more_mysub, "我的\n订阅", MessageActivity.class),
            new MoreItem(R.mipmap.you_more_download_management, "下载\n管理", MessageActivity.class)
    };

    /**
     * Plain holder for one tile: its icon resource, its two-line label and a target activity
     * class.
     */
    public static class MoreItem {
        public int iconResId;
        public String title;
        public Class<?> targetClass;

        public MoreItem(int iconResId, String title, Class<?> targetClass) {
            this.iconResId = iconResId;
            this.title = title;
            this.targetClass = targetClass;
        }

    }

    /**
     * Draws each tile as its label text over the icon, which is set as the container's background,
     * so the icon stretches to the tile's size.
     */
    public class MoreItemAdapter extends BaseQuickAdapter<MoreItem, BaseViewHolder> {

        public MoreItemAdapter(Context context, List<MoreItem> mDatas, int mLayoutResId) {
            super(mLayoutResId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder bh, MoreItem item) {
            ((TextView) bh.getView(R.id.text)).setText(item.title);
            bh.getView(R.id.container).setBackgroundResource(item.iconResId);
        }

    }

}
