/*
 * A full user profile: the uid, auth_code and username that UserBean also holds, plus vip_level,
 * vip_end, cdn_avatar, money, zfb and web_down_url. Every value is a string, including the level
 * and the money, so numeric use needs a null check and parsing first.
 */
package com.sd.huolient.beans;

public class UserInfoBean {
    private String uid;
    private String auth_code;
    private String username;
    private String vip_level;
    private String vip_end;
    private String cdn_avatar;
    private String money;
    private String zfb;
    private String web_down_url;

    public String getUid() {
        return uid;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public String getUsername() {
        return username;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getVip_end() {
        return vip_end;
    }

    public String getCdn_avatar() {
        return cdn_avatar;
    }

    public String getMoney() {
        return money;
    }

    public String getZfb() {
        return zfb;
    }

    public String getWeb_down_url() {
        return web_down_url;
    }
}
