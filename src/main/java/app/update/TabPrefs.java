/*
 * Stores the tab index under one key in a private preferences file.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The main screen's last selected tab, kept across starts.
 */
public class TabPrefs {
    private static final String KEY_LAST_TAB = "last_tab";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tab_prefs", Context.MODE_PRIVATE);
    }

    public static int getLastTab(Context context) {
        // Returns 0, the first tab, until a tab has been saved.
        return prefs(context).getInt(KEY_LAST_TAB, 0);
    }

    public static void saveLastTab(Context context, int tab) {
        // apply makes the value readable at once and writes it to disk in the background.
        prefs(context).edit().putInt(KEY_LAST_TAB, tab).apply();
    }
}
