/*
 * A prize's id and display name, both strings, with getters only.
 */
package com.sd.huolient.beans;

public class PrizeItemBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
