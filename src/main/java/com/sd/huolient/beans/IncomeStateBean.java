/*
 * Read-only holder of all_income and all_income_count, both kept as strings.
 */
package com.sd.huolient.beans;

public class IncomeStateBean {
    private String all_income;
    private String all_income_count;

    public String getAll_income() {
        return all_income;
    }

    public String getAll_income_count() {
        return all_income_count;
    }
}
