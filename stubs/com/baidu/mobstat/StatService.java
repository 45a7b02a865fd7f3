/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat, not served). Analytics is a service
 * and is not rebuilt: nothing is sent; the calls are logged, and the test device id is one made
 * for this install.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class StatService {
    private static final String TAG = "BaiduMobStat";
    private static boolean debugOn;

    public static void setDebugOn(boolean debug) {
        debugOn = debug;
    }

    public static void autoTrace(Context context, boolean autoTrace, boolean autoTrack) {
        if (debugOn) Log.d(TAG, "autoTrace " + autoTrace + ", autoTrack " + autoTrack + " (nothing is sent)");
    }

    /** A random id kept for this install. */
    public static String getTestDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mobstat", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
