/*
 * Generic read-only wrapper for one list of T, null until filled.
 */
package com.sd.huolient.beans;

import java.util.List;

public class BaseListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
