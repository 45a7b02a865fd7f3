package com.sd.huolient.homeui;

import android.os.Bundle;

import c.p.a.i_2;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class QrCodeActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the capture screen is set up first.
        i_2.Y2(this).v2(-1)
                .D2(true, 0.2f)
                .m1(-1)
                .P0();
    }
}
