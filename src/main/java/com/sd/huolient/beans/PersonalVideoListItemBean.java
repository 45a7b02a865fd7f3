/*
 * One personal video entry: id, uid, cover pic and video src, all strings. Only src has a setter,
 * so the playable address can be replaced after the entry is filled.
 */
package com.sd.huolient.beans;

public class PersonalVideoListItemBean {
    private String id;
    private String uid;
    private String pic;
    private String src;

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
}
