/*
 * Configures the base user list to request "/follow/getList" under its own title, with
 * online-status dots hidden.
 */
package com.sd.huolient.interact;

public class AttentionListActivity extends BaseUserListActivity {

    @Override
    public String getTitleText() {
        return "关注";
    }

    @Override
    public String getApiPath() {
        return "/follow/getList";
    }

    @Override
    public boolean shouldShowDot() {
        return false;
    }
}
