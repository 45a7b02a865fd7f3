/*
 * A prize entry's name and its create_at time, both strings, exposed read-only.
 */
package com.sd.huolient.beans;

public class MyPrizeItemBean {
    private String name;
    private String create_at;

    public String getName() {
        return name;
    }

    public String getCreate_at() {
        return create_at;
    }
}
