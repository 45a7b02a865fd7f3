/*
 * Lists a channel's videos through SearchResultFragment2, with the channel id as the keyword and
 * list type 2, and fetches the channel's info alongside.
 */
package com.sd.huolient.longvideo;

import app.download.ui.SearchResultFragment2;
import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.beans.YouChannelInfoBean;

public class YouChannelFragment extends SearchResultFragment2 {

    private String channelId;
    private YouChannelInfoBean channelInfo;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
        // The info request is not awaited: loadFirstPage runs at once if the adapter exists, and a
        // failed request leaves channelInfo null.
        VideoApi.getChannelInfo(getAppContext(), channelId, new ApiCallback<YouChannelInfoBean>(getAppContext()) {
            @Override
            public void onSuccess(YouChannelInfoBean info) {
                channelInfo = info;
            }

            @Override
            public void onError(Throwable e, String msg) {
            }
        });
        if (adapter != null) {
            loadFirstPage();
        }
    }

    /** Null until the channel's info has loaded. */
    public YouChannelInfoBean getChannelInfo() {
        return channelInfo;
    }

    @Override
    public String getKeyword() {
        // Null until setChannelId is called.
        return channelId;
    }

    @Override
    public int getListType() {
        return 2;
    }
}
