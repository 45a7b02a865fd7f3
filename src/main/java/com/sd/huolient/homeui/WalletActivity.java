/*
 * Shows the user's wallet balance and sends taps on its buttons to withdraw, record, charge,
 * customer service and suggestion screens. onCreate needs user info already cached in AppState: it
 * fills the income text from that copy and wires each button. onResume then fetches fresh user
 * info through VideoApi, stores it back into AppState and rewrites the same text view. After a
 * successful fetch, the balance shown comes from the server rather than the cache.
 */
package com.sd.huolient.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.AppState;
import app.home.WalletClickListener;
import app.home.WalletSuggestionClickListener;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentWithdrawRecordActivity;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.PersonalWithdrawActivity;
import com.sd.huolient.interact.ReceivedGiftRecordActivity;

public class WalletActivity extends BaseActivity {
    private void openCustomerService(View view) {
        ImageLoader.openCustomerService(this);
    }

    private void openSuggestion(View view) {
        ImageLoader.openSuggestion(this);
    }

    private void openWithdrawDetail(View view) {
        startActivity(new Intent(this, AgentWithdrawRecordActivity.class));
    }

    private void openReceiveDetail(View view) {
        startActivity(new Intent(this, ReceivedGiftRecordActivity.class));
    }

    private void openWithdraw(View view) {
        startActivity(new Intent(this, PersonalWithdrawActivity.class));
    }

    private void openCharge(View view) {
        Intent intent = new Intent("com.zq.huolient.interact.ChargeActivity");
        // The charge screen is started by an implicit action string. resolveActivity returns null
        // when no installed activity handles it, so the tap then does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
    }

    public void onCustomerServiceClick(View view) {
        ImageLoader.openCustomerService(this);
    }

    public void onSuggestionClick(View view) {
        ImageLoader.openSuggestion(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadUserInfo();
    }

    public void loadUserInfo() {
        VideoApi.getUserInfo(this, new ApiCallback<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable t, String msg) {
                // On failure the balance keeps the text set earlier, either from the cached copy
                // in onCreate or from a previous successful fetch.
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(UserInfoBean userInfo) {
                // Storing the fresh user info first means a later onCreate of this screen finds it
                // cached and does not close early.
                AppState.setUserInfo(WalletActivity.this.getApplicationContext(), userInfo);
                TextView textView = WalletActivity.this.findViewById(R.id.income);
                textView.setText(userInfo.getMoney());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);

        initStatusBarDefault();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setToolbarBackClick();

        // Without cached user info the screen shows a toast and closes. The return skips listener
        // setup because the activity is already finishing.
        if (AppState.getUserInfo(getApplicationContext()) == null) {
            showToast("目前遇到一点小问题，我们会尽快解决");
            finish();
            return;
        } else {
            TextView textView = findViewById(R.id.income);
            textView.setText(AppState.getUserInfo(getApplicationContext()).getMoney());
        }

        findViewById(R.id.customer_service).setOnClickListener(new WalletClickListener(this));

        findViewById(R.id.suggestion).setOnClickListener(new WalletSuggestionClickListener(this));

        // Three of these buttons always start an activity of this app; charge starts one only when
        // its action resolves.
        findViewById(R.id.withdraw_detail).setOnClickListener(v -> openWithdrawDetail(v));
        findViewById(R.id.receive_detail).setOnClickListener(v -> openReceiveDetail(v));
        findViewById(R.id.withdraw).setOnClickListener(v -> openWithdraw(v));
        findViewById(R.id.charge).setOnClickListener(v -> openCharge(v));
    }
}
