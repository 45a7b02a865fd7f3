/*
 * Writes debug-level lines to the Android log under the tag chat.
 */
package lib.app.chat.util;

import android.util.Log;

/** The chat's debug log. */
public class DebugLog {
    private static final String TAG = "chat";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
