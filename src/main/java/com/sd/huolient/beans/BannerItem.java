/*
 * One banner entry with pic, text and url as read-only strings, each null until filled.
 */
package com.sd.huolient.beans;

public class BannerItem {
    private String pic;
    private String text;
    private String url;

    public String getPic() {
        return pic;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
