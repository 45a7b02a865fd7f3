/*
 * Search result list that keeps a keyword and a source filter. It copies both into the page
 * parameters before each next-page load, and sends the keyword to the server whenever the first
 * page is reloaded.
 */
package app.download.ui;

import android.util.Log;

import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.FireEntApplication;

public class SearchFragment extends SearchResultFragment2 {
    private String keyword;
    private String searchSource;

    private void searchVideos(String keyword) {
        VideoApi.submitSearchKeyword(FireEntApplication.instance, keyword, new ApiCallback<Object>(FireEntApplication.instance) {

            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(Object object) {
            }
        });
    }

    @Override
    public void loadFirstPage() {
        super.loadFirstPage();
        // This submission runs alongside the first-page load; its result is never read, and errors
        // only go to the log.
        searchVideos(keyword);
    }

    @Override
    public void loadNextPage() {
        // These are set before super so that the inherited paging request carries the current
        // keyword and filter.
        pageParams.setWords(getKeyword());
        pageParams.setSp(getFilter());
        super.loadNextPage();
    }

    public void prepareSearch(String keyword, String sp) {
        Log.e("mamz", "prepareSearch");
        this.keyword = keyword;
        this.searchSource = sp;
        // With no adapter yet, only the fields are stored and nothing loads here.
        if (adapter != null)
            loadFirstPage();
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public String getFilter() {
        return searchSource;
    }

    @Override
    public String getEmptyMessage() {
        return "没有搜到相关视频";
    }

    @Override
    public int getListType() {
        return 3;
    }

}
