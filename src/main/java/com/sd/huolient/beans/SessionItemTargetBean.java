/*
 * The other party of a session: uid, username and avatar strings, reached through
 * SessionItemBean's target field.
 */
package com.sd.huolient.beans;

public class SessionItemTargetBean {
    private String uid;
    private String username;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
