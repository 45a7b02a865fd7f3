/*
 * One long-video entry: video_id, title, length, pic, is_fav, and the channel's id and name. All
 * are strings, including length and the is_fav flag, so callers compare or parse them; there are
 * no setters.
 */
package com.sd.huolient.beans;

public class YouListItemBean {
    private String video_id;
    private String title;
    private String length;
    private String pic;
    private String is_fav;
    private String channel_id;
    private String channel_name;

    public String getVideo_id() {
        return video_id;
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

    public String getIs_fav() {
        return is_fav;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }
}
