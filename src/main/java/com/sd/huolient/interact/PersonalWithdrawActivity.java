/*
 * Fills the withdraw screen's balance from the stored user info's money, shows it in the balance
 * text, and reports withdraw type "1".
 */
package com.sd.huolient.interact;

import app.base.AppState;

import com.sd.huolient.agent.WithdrawBaseActivity;

public class PersonalWithdrawActivity extends WithdrawBaseActivity {
    @Override
    public void loadBalance() {
        balance = AppState.getUserInfo(PersonalWithdrawActivity.this.getApplicationContext()).getMoney();
        currentBalanceText.setText(new StringBuilder("当前帐户余额").append(balance).append("元，").toString());
    }

    @Override
    public String getWithdrawType() {
        return "1";
    }
}
