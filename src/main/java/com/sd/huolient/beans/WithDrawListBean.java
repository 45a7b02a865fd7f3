/*
 * Wraps the list of WithdrawListItemBean records and returns it as stored.
 */
package com.sd.huolient.beans;

import java.util.List;

public class WithDrawListBean {
    private List<WithdrawListItemBean> list;

    public List<WithdrawListItemBean> getList() {
        return list;
    }
}
