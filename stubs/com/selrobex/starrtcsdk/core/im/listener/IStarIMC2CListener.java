/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/** One-to-one IM events, under the SDK's own short names. */
public interface IStarIMC2CListener {
    /** A system message arrived. */
    void a(XHIMMessage message);

    /** A message from another user arrived. */
    void b(XHIMMessage message);

    /** The message with this index was sent. */
    void a(int msgIndex);

    /** The message with this index could not be sent. */
    void b(int msgIndex);
}
