/*
 * Gift totals overall and for today, held as strings rather than parsed numbers.
 */
package com.sd.huolient.beans;

public class ReceivedGiftStatisticsBean {
    private String total;
    private String today;

    public String getTotal() {
        return total;
    }

    public String getToday() {
        return today;
    }
}
