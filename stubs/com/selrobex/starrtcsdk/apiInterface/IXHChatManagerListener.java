/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IXHChatManagerListener {
    void onReceivedSystemMessage(XHIMMessage message);

    void onReceivedMessage(XHIMMessage message);
}
