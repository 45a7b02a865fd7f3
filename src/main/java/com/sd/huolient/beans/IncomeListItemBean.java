/*
 * One income entry of six read-only strings. income, percent and price are text, not numbers, so
 * the caller must parse them for sums or formatting. Any field not filled stays null.
 */
package com.sd.huolient.beans;

public class IncomeListItemBean {
    private String username;
    private String income;
    private String create_at;
    private String from_username;
    private String percent;
    private String price;

    public String getUsername() {
        return username;
    }

    public String getIncome() {
        return income;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getPercent() {
        return percent;
    }

    public String getPrice() {
        return price;
    }
}
