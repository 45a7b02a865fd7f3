/*
 * Wraps a list of MyPrizeItemBean entries; getList returns the stored list itself, or null if none
 * was set.
 */
package com.sd.huolient.beans;

import java.util.List;

public class MyPrizeListBean {
    private List<MyPrizeItemBean> list;

    public List<MyPrizeItemBean> getList() {
        return list;
    }
}
