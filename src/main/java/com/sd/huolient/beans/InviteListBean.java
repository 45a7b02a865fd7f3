/*
 * Read-only wrapper for a list of InviteListItemBean, null until filled.
 */
package com.sd.huolient.beans;

import java.util.List;

public class InviteListBean {
    private List<InviteListItemBean> list;

    public List<InviteListItemBean> getList() {
        return list;
    }
}
