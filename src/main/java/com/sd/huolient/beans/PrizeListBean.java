/*
 * A list of PrizeItemBean entries plus a note string; both getters return the stored values as
 * they are.
 */
package com.sd.huolient.beans;

import java.util.List;

public class PrizeListBean {
    private List<PrizeItemBean> list;
    private String note;

    public List<PrizeItemBean> getList() {
        return list;
    }

    public String getNote() {
        return note;
    }
}
