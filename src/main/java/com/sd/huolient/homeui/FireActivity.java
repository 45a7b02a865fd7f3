/*
 * Shows the user's fire value and its note, fetched once when the screen is created, and opens
 * LotteryActivity from the to_lottery button. onCreate binds fireValueView and fireQaView before
 * it starts the request, because the success callback writes into those views through the static
 * getters.
 */
package com.sd.huolient.homeui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.beans.FireValueBean;
import com.sd.huolient.globalstatic.BaseActivity;

public class FireActivity extends BaseActivity implements View.OnClickListener {

    private TextView fireValueView;
    private TextView fireQaView;

    private void openLottery(View view) {
        startActivity(new Intent(this, LotteryActivity.class));
    }

    private void loadFireValue() {
        // On failure the error is only logged, so both views keep the text that the layout gave
        // them.
        VideoApi.getFireValue(getApplicationContext(), new ApiCallback<FireValueBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(FireValueBean fireValueBean) {
                FireActivity.getFireValueView(FireActivity.this).setText(fireValueBean.getFire_value());
                FireActivity.getFireQaView(FireActivity.this).setText(fireValueBean.getNote());
            }
        });
    }

    /**
     * The anonymous callback reaches the private view fields through these static getters.
     */
    public static TextView getFireValueView(FireActivity fireActivity) {
        return fireActivity.fireValueView;
    }

    public static TextView getFireQaView(FireActivity fireActivity) {
        return fireActivity.fireQaView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_activity);
        initImmersionBar();
        fireValueView = findViewById(R.id.fire_value);
        fireQaView = findViewById(R.id.fire_qa);

        findViewById(R.id.to_lottery).setOnClickListener(view -> openLottery(view));

        // Called last so that both views are bound before any response can arrive.
        loadFireValue();
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }
}
