/*
 * One received-gift record: its message, money amount and create_at time, all kept as strings
 * rather than numbers.
 */
package com.sd.huolient.beans;

public class ReceivedGiftItemBean {
    private String msg;
    private String money;
    private String create_at;

    public String getMsg() {
        return msg;
    }

    public String getMoney() {
        return money;
    }

    public String getCreate_at() {
        return create_at;
    }
}
