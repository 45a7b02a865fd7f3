/*
 * Shows the server's hint list for the current keyword inside a refresh view that switches between
 * loading, retry and content states. Tapping a hint passes its formatted text to the hosting
 * search activity. The keyword can arrive before or after the view is built: setKeyword loads at
 * once when the adapter exists, and onCreateView loads when a keyword was already stored, so
 * either order ends in one request.
 */
package app.download.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.longvideo.RefreshView;
import com.sd.huolient.longvideo.YouSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索提示词列表
 */
public class SearchHintFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RefreshView refreshView;
    public SearchHintAdapter hintAdapter;
    private List<String> hints = new ArrayList<>();
    private String keyword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        hintAdapter = new SearchHintAdapter(getContext(), hints, R.layout.you_search_hint_item);
        hintAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String hint = hintAdapter.getItem(position);
                String shownHint = ImageLoader.formatText(hint);
                // The cast assumes the host is YouSearchActivity; with any other host this throws
                // ClassCastException.
                YouSearchActivity activity = ((YouSearchActivity) getActivity());
                activity.searchKeyword(shownHint);
            }
        });

        recyclerView.setAdapter(hintAdapter);
        // onRefresh reloads the hints, so a retry from the error state repeats the same keyword
        // query.
        refreshView = new RefreshView(getContext()) {

            @Override
            public void onRefresh() {
                loadResults();
            }

            @Override
            public View getContentView() {
                return recyclerView;
            }

        };

        // This covers setKeyword being called before the view existed, when loadResults had no
        // adapter to fill.
        if (keyword != null)
            loadResults();
        return refreshView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void scrollToTop() {
        // Before onCreateView there is no list to scroll, so the call does nothing.
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    public void loadResults() {
        // No adapter means no view yet, so the request is skipped; onCreateView triggers it later
        // if a keyword is set.
        if (hintAdapter == null)
            return;
        // isActive answers true here, so the state changes always run; a subclass can override it
        // to suppress them.
        if (isActive())
            refreshView.showLoading();
        VideoApi.getSearchHints(getAppContext(), keyword, new ApiCallback<BaseListBean<String>>(getAppContext()) {

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                if (isActive())
                    refreshView.showRetry();
            }

            @Override
            public void onSuccess(BaseListBean<String> result) {
                // Old hints are cleared and the list is redrawn before the new ones are appended,
                // so each reply replaces the list rather than extending it.
                hintAdapter.getData().clear();
                hintAdapter.notifyDataSetChanged();
                hintAdapter.addData(result.getList());
                if (isActive()) {
                    refreshView.showContent();
                }
            }
        });
    }

    /**
     * Stores the keyword and reloads at once only when the adapter is already built.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (hintAdapter != null)
            loadResults();
    }

    public boolean isActive() {
        return true;
    }

    public class SearchHintAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SearchHintAdapter(Context context, List<String> mDatas, int mLayoutResId) {
            super(mLayoutResId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder bh, String hint) {
            TextView words = bh.getView(R.id.words);
            // Each row shows the formatted hint, which is the same text a tap sends to the search.
            hint = ImageLoader.formatText(hint);
            words.setText(hint);
        }
    }

}
