/*
 * One search result: id, title, length, pic, the channel's id and name, play_list_id, publish,
 * view_count and play_list_video_count. The counts and the length are strings, so sorting or
 * arithmetic needs parsing and a null check. None has a setter, so a result cannot be edited after
 * it is filled.
 */
package com.sd.huolient.beans;

public class YouSearchListItemBean {
    private String id;
    private String title;
    private String length;
    private String pic;
    private String channel_id;
    private String channel_name;
    private String play_list_id;
    private String publish;
    private String view_count;
    private String play_list_video_count;

    public String getId() {
        return id;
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

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getPlay_list_id() {
        return play_list_id;
    }

    public String getPublish() {
        return publish;
    }

    public String getView_count() {
        return view_count;
    }

    public String getPlay_list_video_count() {
        return play_list_video_count;
    }
}
