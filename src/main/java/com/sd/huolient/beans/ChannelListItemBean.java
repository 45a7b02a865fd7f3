/*
 * One list entry of uid, username and create_at, all read-only strings; create_at stays unparsed
 * text.
 */
package com.sd.huolient.beans;

public class ChannelListItemBean {
    private String uid;
    private String username;
    private String create_at;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getCreate_at() {
        return create_at;
    }
}
