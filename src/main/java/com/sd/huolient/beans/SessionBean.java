/*
 * Wraps the list of SessionItemBean entries and returns it as stored, without copying.
 */
package com.sd.huolient.beans;

import java.util.List;

public class SessionBean {
    private List<SessionItemBean> list;

    public List<SessionItemBean> getList() {
        return list;
    }
}
