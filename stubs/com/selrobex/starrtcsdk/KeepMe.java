/*
 * Stand-in for the IM SDK (StarRTC under the package com.selrobex.starrtcsdk; vendor code, not
 * served). The IM service is not rebuilt: with no server to reach, each message is built and
 * its sending is reported as failed. Only what XHChatManager uses.
 */
package com.selrobex.starrtcsdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the SDK's public classes, which release builds keep by name. */
@Retention(RetentionPolicy.CLASS)
public @interface KeepMe {
}
