/*
 * Relays each broadcast it receives to the object returned by NetworkWatcher.getInstance() as a
 * network-change notice.
 */
package com.sd.networkwatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class NetworkStateReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The context and intent are not read, so any broadcast delivered here triggers the
        // notice, whatever its action.
        NetworkWatcher.getInstance().notifyNetworkChanged();
    }
    
}
