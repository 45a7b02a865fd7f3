/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk.core.im.message;

/** One IM message. */
public class XHIMMessage {
    public String fromId;
    public String targetId;
    public String contentData;
    public long time;
    public int msgIndex;
}
