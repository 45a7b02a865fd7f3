/*
 * Read-only holder of all_invite_count and today_invite_count, both kept as strings rather than
 * numbers.
 */
package com.sd.huolient.beans;

public class InviteStateBean {
    private String all_invite_count;
    private String today_invite_count;

    public String getAll_invite_count() {
        return all_invite_count;
    }

    public String getToday_invite_count() {
        return today_invite_count;
    }
}
