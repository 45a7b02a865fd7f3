/*
 * Holds a single prize_id string, exposed read-only through its getter.
 */
package com.sd.huolient.beans;

public class PrizeCreateBean {
    private String prize_id;

    public String getPrize_id() {
        return prize_id;
    }
}
