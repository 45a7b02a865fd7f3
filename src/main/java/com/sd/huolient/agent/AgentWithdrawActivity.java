/*
 * Withdraw screen that fills the shared balance from the agent info request, shows it in the
 * balance line, and sends "0" as the withdraw type.
 */
package com.sd.huolient.agent;

import android.util.Log;

import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.beans.AgentInfoBean;

public class AgentWithdrawActivity extends WithdrawBaseActivity {

  @Override
  public void loadBalance() {
    VideoApi.getAgentInfo(getApplicationContext(),
        new ApiCallback<AgentInfoBean>(getApplicationContext()) {
          @Override public void onError(Throwable e, String msg) {
            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            // The balance text is not updated here, and with balance "0" any positive amount is
            // refused as larger than the balance.
            balance = "0";
          }

          @Override public void onSuccess(AgentInfoBean data) {
            balance = data.getBalance();
            currentBalanceText.setText("当前帐户余额" + balance + "元，");
          }
        });
  }

  @Override public String getWithdrawType() {
    return "0";
  }
}
