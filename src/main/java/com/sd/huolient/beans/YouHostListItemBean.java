/*
 * One host entry: its host, title and cpu value, each kept as a string.
 */
package com.sd.huolient.beans;

public class YouHostListItemBean {
    private String host;
    private String title;
    private String cpu;

    public String getHost() {
        return host;
    }

    public String getTitle() {
        return title;
    }

    public String getCpu() {
        return cpu;
    }
}
