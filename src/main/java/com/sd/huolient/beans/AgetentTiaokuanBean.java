/*
 * Read-only holder of one string, html, which is null until filled.
 */
package com.sd.huolient.beans;

public class AgetentTiaokuanBean {
    private String html;

    public String getHtml() {
        return html;
    }
}
