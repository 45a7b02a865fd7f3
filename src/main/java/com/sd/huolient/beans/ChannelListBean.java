/*
 * Read-only wrapper for a list of ChannelListItemBean, null until filled.
 */
package com.sd.huolient.beans;

import java.util.List;

public class ChannelListBean {
    private List<ChannelListItemBean> list;

    public List<ChannelListItemBean> getList() {
        return list;
    }
}
