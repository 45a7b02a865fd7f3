/*
 * One withdrawal record: the zfb account string, the money amount and the create_at time, all
 * strings.
 */
package com.sd.huolient.beans;

public class WithdrawListItemBean {
    private String zfb;
    private String money;
    private String create_at;

    public String getZfb() {
        return zfb;
    }

    public String getMoney() {
        return money;
    }

    public String getCreate_at() {
        return create_at;
    }
}
