/*
 * Stand-in for the Tencent X5 browser-engine SDK (com.tencent.smtt.sdk). The SDK is served
 * (com.tencent.tbs:tbssdk:44286) but its initX5Environment asks the vendor's servers for the
 * engine, which no run may reach; an engine is not rebuilt either. This one says at once that the
 * X5 engine is not loaded, so the system WebView is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** True when the X5 engine is in use, false when pages fall back to the system WebView. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
