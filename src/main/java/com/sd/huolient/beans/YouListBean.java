/*
 * A page of search results: the YouPageParamsBean params, the list of videos, and is_end, which is
 * a string flag rather than a boolean.
 */
package com.sd.huolient.beans;

import java.util.List;

public class YouListBean {
    private YouPageParamsBean params;
    private List<YouSearchListItemBean> video_list;
    private String is_end;

    public YouPageParamsBean getParams() {
        return params;
    }

    public List<YouSearchListItemBean> getVideo_list() {
        return video_list;
    }

    public String getIs_end() {
        return is_end;
    }
}
