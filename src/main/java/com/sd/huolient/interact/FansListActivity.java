/*
 * Configures the base user list to request "/fans/getList" under its own title, with online-status
 * dots hidden.
 */
package com.sd.huolient.interact;

public class FansListActivity extends BaseUserListActivity {

    @Override
    public String getTitleText() {
        return "粉丝";
    }

    @Override
    public String getApiPath() {
        return "/fans/getList";
    }

    @Override
    public boolean shouldShowDot() {
        return false;
    }
}
