package com.sd.huolient.longvideo;

import app.download.ui.SearchResultFragment2;

/**
 * Reuses SearchResultFragment2, passing the channel id as the keyword and list type 2.
 */
public class YouPlayListFragment extends SearchResultFragment2 {

    private String channelId;

    /**
     * Reloads the first page only once the adapter exists.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        if (adapter != null) {
            loadFirstPage();
        }
    }

    @Override
    public String getKeyword() {
        return channelId;
    }

    @Override
    public int getListType() {
        return 2;
    }
}
