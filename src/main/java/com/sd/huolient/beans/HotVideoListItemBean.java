/*
 * One video list entry of seven strings. src, is_fav and fire_value are the only fields with
 * setters, so an entry's source and is_fav value can be changed in place after it is built. Every
 * other field is read-only.
 */
package com.sd.huolient.beans;

public class HotVideoListItemBean {
    private String id;
    private String uid;
    private String pic;
    private String src;
    private String scheme;
    private String is_fav;
    private String fire_value;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getPic() {
        return pic;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getScheme() {
        return scheme;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public void setFire_value(String fire_value) {
        this.fire_value = fire_value;
    }
}
