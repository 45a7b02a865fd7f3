/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk.apiInterface;

public interface IXHResultCallback {
    void success(Object data);

    void failed(String errMsg);
}
