/*
 * Read-only profile holder of twenty-one strings plus a list of tags, each with a getter and no
 * setter. Counts such as fans_count, follow_count, feeds_count and private_feeds_count stay as
 * text, as do values such as is_follow, is_wu_rao, is_free_callme, video_per_minute and
 * voice_per_minute. Callers must parse numbers and compare the exact strings themselves. A field
 * that was not filled is null, and tags may be null rather than empty. Apart from intro, the
 * fields uid through tags share names and types with DynamicItemBean, but the two classes are
 * unrelated and cannot stand in for each other.
 */
package com.sd.huolient.beans;

import java.util.List;

public class HomeInfoBean {
    private String uid;
    private String avatar;
    private String username;
    private String intro;
    private String is_online;
    private String sex;
    private String age;
    private String province;
    private String city;
    private List<String> tags;
    private String fans_count;
    private String follow_count;
    private String home_img;
    private String feeds_count;
    private String private_feeds_count;
    private String is_follow;
    private String qq;
    private String vx;
    private String is_wu_rao;
    private String is_free_callme;
    private String video_per_minute;
    private String voice_per_minute;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getIntro() {
        return intro;
    }

    public String getIs_online() {
        return is_online;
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

    public String getFans_count() {
        return fans_count;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public String getHome_img() {
        return home_img;
    }

    public String getFeeds_count() {
        return feeds_count;
    }

    public String getPrivate_feeds_count() {
        return private_feeds_count;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public String getQq() {
        return qq;
    }

    public String getVx() {
        return vx;
    }

    public String getIs_wu_rao() {
        return is_wu_rao;
    }

    public String getIs_free_callme() {
        return is_free_callme;
    }

    public String getVideo_per_minute() {
        return video_per_minute;
    }

    public String getVoice_per_minute() {
        return voice_per_minute;
    }
}
