/*
 * Reuses AbstractListFragment's grid and refresh header but pages by page number instead of by
 * last item id, requesting the current user's list through VideoApi.getMoreList. Its own inner
 * YouMoreAdapter holds YouMoreListItemBean items, and the overridden loadData and item click
 * handler read them. A click opens the long video player or the index video player depending on
 * the item's type. As in the base class, a refresh replaces the list in place and paging appends
 * to it.
 */
package app.feed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.update.ImageLoader;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.base.AppState;
import app.anim.AdapterAnimation;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.indexvideo.IndexVideoPlayerActivity;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;

import java.util.List;

public class YouMoreListFragment2 extends AbstractListFragment {

    @Override
    public void loadData(final boolean isRefresh) {
        if (adapter == null) return;
        if (isRefresh) {
            adapter.loadMoreComplete();
        }

        // A refresh always asks for page "1". Otherwise the page is one past
        // AppState.calculatePageCount of the loaded items; if that count is 2, page "3" is
        // requested.
        String pageNo = null;
        if (isRefresh) {
            pageNo = "1";
        } else {
            pageNo = "" + (AppState.calculatePageCount(adapter.getData()) + 1);
        }
        // The request carries the uid from AppState rather than the value of getApiPath, with the
        // page size sent as "30".
        VideoApi.getMoreList(getAppContext(), AppState.getUid(getAppContext()), pageNo, "30", new ApiCallback<BaseListBean<YouMoreListItemBean>>(getAppContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // Stops the refresh indicator and resets the header after 500 ms, and also on a
                // paging failure.
                headerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        headerView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<YouMoreListItemBean> result) {
                // As in the base class, a refresh clears and refills the same list object that
                // getData returns.
                if (isRefresh) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    adapter.getData().addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    headerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            headerView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }
                // A full page of 30 keeps load-more open; any shorter page ends it.
                if(result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    @Override
    public void initAdapter() {
        // Builds this class's own adapter type, which is why loadData and the click handler here
        // are overridden as well.
        adapter = new YouMoreAdapter(getContext(), null, R.layout.layout_downloaded_list_item_old);
        adapter.setLoadMoreView(new AdapterAnimation());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter field is a raw type, so the item is cast to YouMoreListItemBean.
                YouMoreListItemBean bean = ((YouMoreListItemBean)YouMoreListFragment2.this.adapter.getItem(position));
                // Items whose type is "0" open the long video player with the video id, the fav
                // flag ("1" gives true), the title, the length and the channel; all other items
                // open the index player with id, src and pic.
                if ("0".equals(bean.getType())) {
                    LongVideoPlayerActivity.launchWithDetails(getActivity(), bean.getVideo_id(), 22, "1".equals(bean.getIs_fav()),
                            bean.getTitle(), bean.getLength(), -1, bean.getChannel_id(), bean.getChannel_name());
                } else {
                    IndexVideoPlayerActivity.launch(getActivity(), bean.getId(), bean.getSrc(), bean.getPic());
                }
            }
        });

    }

    @Override
    public String getApiPath() {
        return "getList";
    }

    /**
     * A non-static inner class, so each adapter holds a reference to its enclosing fragment.
     */
    public class YouMoreAdapter extends BaseQuickAdapter<YouMoreListItemBean, BaseViewHolder> {

        public YouMoreAdapter(Context context, List<YouMoreListItemBean> mDatas, int layoutId) {
            super(layoutId, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
        }

        @Override
        public void convert(BaseViewHolder helper, YouMoreListItemBean item) {

            ImageView imgView = helper.getView(R.id.pic);
            TextView nameView = helper.getView(R.id.download_name);
            TextView timeView = helper.getView(R.id.download_timestamp);

            // Unlike IndexVideoAdapter, the placeholder is keyed on video_id instead of id.
            ImageLoader.loadImage(mContext, item.getPic(), ImageLoader.placeholderFor(mContext, item.getVideo_id()), imgView);
            nameView.setText(ImageLoader.formatText(item.getTitle()));
            timeView.setText(item.getLength());
        }
    }
}
