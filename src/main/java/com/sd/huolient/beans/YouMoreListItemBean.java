/*
 * The widest video entry here: an id separate from video_id, a type, title, length, pic, src,
 * time, is_fav, the channel's id and name, and a uid with an avatar. It holds YouListItemBean's
 * fields plus a playable src and user details, and all are read-only strings.
 */
package com.sd.huolient.beans;

public class YouMoreListItemBean {
    private String id;
    private String video_id;
    private String type;
    private String title;
    private String length;
    private String pic;
    private String src;
    private String time;
    private String is_fav;
    private String channel_id;
    private String channel_name;
    private String uid;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLength() {
        return length;
    }

    public String getPic() {
        return pic;
    }

    public String getSrc() {
        return src;
    }

    public String getTime() {
        return time;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }
}
