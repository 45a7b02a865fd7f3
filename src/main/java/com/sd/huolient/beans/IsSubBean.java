/*
 * Read-only holder of one string, is_sub, which is null until filled.
 */
package com.sd.huolient.beans;

public class IsSubBean {
    private String is_sub;

    public String getIs_sub() {
        return is_sub;
    }
}
