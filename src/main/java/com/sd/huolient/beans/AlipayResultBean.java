/*
 * Read-only holder of one string, url, which is null until filled.
 */
package com.sd.huolient.beans;

public class AlipayResultBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
