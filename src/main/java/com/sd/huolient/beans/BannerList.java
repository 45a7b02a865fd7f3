/*
 * Read-only wrapper for a list of BannerItem, null until filled.
 */
package com.sd.huolient.beans;

import java.util.List;

public class BannerList {
    private List<BannerItem> huan_deng_list;

    public List<BannerItem> getHuan_deng_list() {
        return huan_deng_list;
    }
}
