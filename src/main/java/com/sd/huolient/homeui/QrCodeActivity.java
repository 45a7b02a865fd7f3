/*
 * Reuses the library's QR scanning screen from CaptureActivity and, after its setup, uses
 * ImmersionBar to make the status and navigation bars white with dark status-bar text.
 */
package com.sd.huolient.homeui;

import android.graphics.Color;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class QrCodeActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(Color.WHITE)
                .init();
    }
}
