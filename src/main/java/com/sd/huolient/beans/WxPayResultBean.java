/*
 * A payment result that carries only a url string, exposed read-only.
 */
package com.sd.huolient.beans;

public class WxPayResultBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
