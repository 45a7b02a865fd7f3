/*
 * One feed entry made of eleven strings and a list of tags, all read-only through getters. Every
 * value, including is_online, age and create_at, is kept as text, so callers compare or parse it
 * themselves. tags may be null when not filled, which callers must tell apart from an empty list.
 */
package com.sd.huolient.beans;

import java.util.List;

public class DynamicItemBean {
    private String uid;
    private String avatar;
    private String username;
    private String msg;
    private String create_at;
    private String is_online;
    private String msg_type;
    private String sex;
    private String age;
    private String province;
    private String city;
    private List<String> tags;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getMsg() {
        return msg;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getIs_online() {
        return is_online;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public List<String> getTags() {
        return tags;
    }
}
