/*
 * Carries one string field, day, read only through its getter.
 */
package com.sd.huolient.beans;

public class ExchangeVipDayBean {
    private String day;

    public String getDay() {
        return day;
    }
}
