/*
 * Read-only holder of four strings named after their keys; with no setters or constructor, any
 * field not filled stays null.
 */
package com.sd.huolient.beans;

public class AgentInfoBean {
    private String balance;
    private String percent_self;
    private String percent_channel;
    private String today_invite_count;

    public String getBalance() {
        return balance;
    }

    public String getPercent_self() {
        return percent_self;
    }

    public String getPercent_channel() {
        return percent_channel;
    }

    public String getToday_invite_count() {
        return today_invite_count;
    }
}
