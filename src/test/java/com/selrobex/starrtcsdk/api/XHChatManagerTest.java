/*
 * Robolectric test of XHChatManager's send callbacks across clear(); it drains the main looper
 * before each assertion so that queued results have run.
 */
package com.selrobex.starrtcsdk.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.selrobex.starrtcsdk.apiInterface.IXHChatManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XHChatManagerTest {

    /** A send result that the core reports after clear() reaches no one, and a new manager gets its own. */
    @Test
    public void aSendResultAfterClearIsDroppedAndANewManagerGetsItsOwn() {
        List<String> results = new ArrayList<>();
        IXHChatManagerListener listener = new IXHChatManagerListener() {
            @Override
            public void onReceivedSystemMessage(XHIMMessage message) {
            }

            @Override
            public void onReceivedMessage(XHIMMessage message) {
            }
        };
        IXHResultCallback callback = new IXHResultCallback() {
            @Override
            public void success(Object data) {
                results.add("sent " + data);
            }

            @Override
            public void failed(String errMsg) {
                results.add("failed " + errMsg);
            }
        };
        XHChatManager manager = XHChatManager.getInstance();
        manager.addListener(listener);
        manager.sendMessage("10002", "你好", callback);
        manager.clear();
        // Running everything queued on the main looper means any result still pending from the
        // first send would land in results before the check; an empty list shows it was dropped.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, results.size());

        XHChatManager again = XHChatManager.getInstance();
        again.addListener(listener);
        // The expected entry is "failed " followed by this msgIndex. So this send must end in
        // failed() with that index as its message; a success or an extra entry fails the
        // assertion.
        int id = again.sendMessage("10002", "在吗", callback).msgIndex;
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("failed " + id), results);
        again.clear();
    }
}
