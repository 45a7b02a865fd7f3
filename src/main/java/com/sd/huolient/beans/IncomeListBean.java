/*
 * Read-only wrapper for a list of IncomeListItemBean, null until filled.
 */
package com.sd.huolient.beans;

import java.util.List;

public class IncomeListBean {
    private List<IncomeListItemBean> list;

    public List<IncomeListItemBean> getList() {
        return list;
    }
}
