/*
 * A user's uid, auth_code and username, the same three fields UserInfoBean opens with.
 */
package com.sd.huolient.beans;

public class UserBean {
    private String uid;
    private String auth_code;
    private String username;

    public String getUid() {
        return uid;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public String getUsername() {
        return username;
    }
}
