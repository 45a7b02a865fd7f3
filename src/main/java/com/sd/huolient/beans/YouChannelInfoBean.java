/*
 * The info YouChannelFragment fetches for a channel; it holds only the channel_pic string.
 */
package com.sd.huolient.beans;

public class YouChannelInfoBean {
    private String channel_pic;

    public String getChannel_pic() {
        return channel_pic;
    }
}
