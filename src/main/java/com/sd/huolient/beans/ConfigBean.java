/*
 * Read-only holder of settings values: mostly strings, plus price as a ConfigMemberInfoBean and
 * you_host as the nested YouHost. There are no setters or constructor, so every field, nested
 * objects included, is null until filled from outside. Callers of getPrice() or getYou_host() must
 * check for null before reading deeper. Field names match their keys, underscores included.
 */
package com.sd.huolient.beans;

public class ConfigBean {
    private String img_check_url;
    private String img_report_url;
    private String notice;
    private ConfigMemberInfoBean price;
    private String app_down_url;
    private String kan_note;
    private String share_note;
    private String new_apk_url;
    private String invite_money;
    private String ks_app_url;
    private YouHost you_host;

    public String getImg_check_url() {
        return img_check_url;
    }

    public String getImg_report_url() {
        return img_report_url;
    }

    public String getNotice() {
        return notice;
    }

    public ConfigMemberInfoBean getPrice() {
        return price;
    }

    public String getApp_down_url() {
        return app_down_url;
    }

    public String getKan_note() {
        return kan_note;
    }

    public String getShare_note() {
        return share_note;
    }

    public String getNew_apk_url() {
        return new_apk_url;
    }

    public String getInvite_money() {
        return invite_money;
    }

    public String getKs_app_url() {
        return ks_app_url;
    }

    public YouHost getYou_host() {
        return you_host;
    }

    /** {"play_host": ...}: the long-video stream host. */
    public static class YouHost {
        private String play_host;

        public String getPlay_host() {
            return play_host;
        }
    }
}
