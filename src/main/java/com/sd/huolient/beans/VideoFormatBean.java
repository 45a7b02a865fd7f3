/*
 * YouDownloadView reads this bean. format_note labels each row; format_id, thumbnail, duration and
 * the channel fields go to DownloadManager2.createDownload. Duration is passed through
 * Integer.parseInt there, so a null or non-integer value throws at download time.
 */
package com.sd.huolient.beans;

/** One downloadable format of a long video, with the video's channel, length in seconds and cover. */
public class VideoFormatBean {
    private String format_id;
    private String format_note;
    private String duration;
    private String thumbnail;
    private String channel_id;
    private String channel_name;

    public String getFormat_id() {
        return format_id;
    }

    public String getFormat_note() {
        return format_note;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getChannel_id() {
        return channel_id;
    }

    /**
     * Channel id and name alone have setters, so they can be filled in after a format list has
     * arrived without them.
     */
    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }
}
