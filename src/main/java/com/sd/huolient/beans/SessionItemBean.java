/*
 * One session row: its sid, the SessionItemTargetBean for the other party, the unread count, the
 * newest message text and the time. The unread count is a string, so a caller must parse it before
 * doing arithmetic.
 */
package com.sd.huolient.beans;

public class SessionItemBean {
    private String sid;
    private SessionItemTargetBean target;
    private String unread_count;
    private String new_msg;
    private String time;

    public String getSid() {
        return sid;
    }

    public SessionItemTargetBean getTarget() {
        return target;
    }

    public String getUnread_count() {
        return unread_count;
    }

    public String getNew_msg() {
        return new_msg;
    }

    public String getTime() {
        return time;
    }
}
