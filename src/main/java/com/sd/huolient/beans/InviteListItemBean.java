/*
 * One invite entry of username, from_username and create_at, all read-only strings, each null
 * until filled.
 */
package com.sd.huolient.beans;

public class InviteListItemBean {
    private String username;
    private String from_username;
    private String create_at;

    public String getUsername() {
        return username;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getCreate_at() {
        return create_at;
    }
}
