package com.app.common.util;

import lib.app.chat.util.DebugLog;

/** The one-method debug log under the name the personal centre uses: the chat's DebugLog. */
public class AppLogger extends DebugLog {
}
