/*
 * Sends connectivity broadcasts through the application and reads back the last message
 * NetworkWatcher logged. The shadow ConnectivityManager is switched between no active network and
 * a connected Wi-Fi one, and each broadcast must reflect the state set just before it.
 */
package com.sd.networkwatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.base.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** NetworkStateReceiver, registered in the manifest, hands each connectivity broadcast to NetworkWatcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateReceiverTest {

    private String broadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is delivered on the main looper, so the looper is idled before the log is
        // read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NetworkWatcher");
        // Throws when nothing has been logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void theWatcherReadsTheConnectionOnEveryBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets AppState.application to the test application before any broadcast is sent.
        AppState.application = app;
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must log the disconnected message; after a connected Wi-Fi network
        // is set, the next broadcast logs the connected one, so the state is read anew on each
        // broadcast.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("网络已断开", broadcast());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("网络已连接", broadcast());
    }
}
