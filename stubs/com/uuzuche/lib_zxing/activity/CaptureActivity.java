/*
 * Stand-in for the QR capture library com.uuzuche.lib_zxing (not served). The camera scanner is a
 * device and is not rebuilt: CaptureActivity only shows its screen; CodeUtils makes real QR images
 * with zxing core.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The scan screen without a camera: it says so, and Back returns without a result. */
public class CaptureActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setBackgroundColor(Color.BLACK);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码放入框内，即可自动扫描\n（没有摄像头可用）");
        setContentView(hint);
    }
}
