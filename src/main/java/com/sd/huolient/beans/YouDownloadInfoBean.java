/*
 * Holds a single download url string, read through its getter only.
 */
package com.sd.huolient.beans;

public class YouDownloadInfoBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
