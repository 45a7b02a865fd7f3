/*
 * Read-only holder of level, count and percent_channel. All three are strings, so the caller must
 * parse any number.
 */
package com.sd.huolient.beans;

public class ChannelStateBean {
    private String level;
    private String count;
    private String percent_channel;

    public String getLevel() {
        return level;
    }

    public String getCount() {
        return count;
    }

    public String getPercent_channel() {
        return percent_channel;
    }
}
