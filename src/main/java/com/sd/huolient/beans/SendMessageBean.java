/*
 * Holds the mid string of a sent message; TikTokActivity's send callback shows a toast and does
 * not read it.
 */
package com.sd.huolient.beans;

public class SendMessageBean {
    private String mid;

    public String getMid() {
        return mid;
    }
}
