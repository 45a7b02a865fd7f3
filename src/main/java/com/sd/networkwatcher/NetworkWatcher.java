package com.sd.networkwatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.base.AppState;

/**
 * Told by NetworkStateReceiver of every connectivity broadcast: reads the connection anew and
 * logs when it went up or down.
 */
public class NetworkWatcher {
    private static final NetworkWatcher INSTANCE = new NetworkWatcher();
    private Boolean connected;

    public static NetworkWatcher getInstance() {
        return INSTANCE;
    }

    public void notifyNetworkChanged() {
        ConnectivityManager manager = (ConnectivityManager) AppState.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        if (connected == null || connected != now) {
            Log.i("NetworkWatcher", now ? "网络已连接" : "网络已断开");
        }
        connected = now;
    }
}
