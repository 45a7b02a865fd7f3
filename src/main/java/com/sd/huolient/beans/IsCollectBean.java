/*
 * Read-only holder of one string, is_fav, which is null until filled.
 */
package com.sd.huolient.beans;

public class IsCollectBean {
    private String is_fav;

    public String getIs_fav() {
        return is_fav;
    }
}
