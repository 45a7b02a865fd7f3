/*
 * Withdrawal state as two strings: a money amount and a count.
 */
package com.sd.huolient.beans;

public class WithdrawStateBean {
    private String money;
    private String count;

    public String getMoney() {
        return money;
    }

    public String getCount() {
        return count;
    }
}
