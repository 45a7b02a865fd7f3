/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/** The SDK core, under its own short member names. */
public class SelroBexCore {
    private static final SelroBexCore INSTANCE = new SelroBexCore();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IStarIMC2CListener c2cListener;

    public static SelroBexCore getInstance() {
        return INSTANCE;
    }

    /** Sets the listener of one-to-one messages. */
    public void a(IStarIMC2CListener listener) {
        c2cListener = listener;
    }

    /** Sends a message to targetId. */
    public XHIMMessage a(String content, String targetId) {
        return send(content, targetId);
    }

    /** Sends a message that only an online target gets. */
    public XHIMMessage b(String content, String targetId) {
        return send(content, targetId);
    }

    private XHIMMessage send(String content, String targetId) {
        final XHIMMessage message = StarIMMessageBuilder.c2c(targetId, content);
        // no IM server is connected, so no message leaves
        handler.post(() -> {
            if (c2cListener != null) c2cListener.b(message.msgIndex);
        });
        return message;
    }
}
