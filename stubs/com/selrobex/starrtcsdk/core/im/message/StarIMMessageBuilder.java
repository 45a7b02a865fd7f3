/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk.core.im.message;

/** Numbers the messages sent. */
public final class StarIMMessageBuilder {
    private static int nextIndex = 1;

    private StarIMMessageBuilder() {
    }

    /** The index the next message built will take. */
    public static synchronized int a() {
        return nextIndex;
    }

    static synchronized XHIMMessage build(String fromId, String targetId, String content) {
        XHIMMessage message = new XHIMMessage();
        message.fromId = fromId;
        message.targetId = targetId;
        message.contentData = content;
        message.time = System.currentTimeMillis();
        message.msgIndex = nextIndex++;
        return message;
    }

    public static XHIMMessage c2c(String targetId, String content) {
        return build(null, targetId, content);
    }
}
