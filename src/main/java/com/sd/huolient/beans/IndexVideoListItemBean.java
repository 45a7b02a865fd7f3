/*
 * One video entry of id, src, pic, title and length, all read-only strings. length is text, so the
 * caller must parse it for any duration math.
 */
package com.sd.huolient.beans;

public class IndexVideoListItemBean {
    private String id;
    private String src;
    private String pic;
    private String title;
    private String length;

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getLength() {
        return length;
    }
}
