/*
 * Stand-in for the QR capture library com.uuzuche.lib_zxing (not served). The camera scanner is a
 * device and is not rebuilt: CaptureActivity only shows its screen; CodeUtils makes real QR images
 * with zxing core.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    /** The screen's metrics, which the scan screen sizes its frame by. */
    public static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        if (context == null) return;
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
