/*
 * Carries one string field, vip_end, read only through its getter.
 */
package com.sd.huolient.beans;

public class ExpireDateBean {
    private String vip_end;

    public String getVip_end() {
        return vip_end;
    }
}
