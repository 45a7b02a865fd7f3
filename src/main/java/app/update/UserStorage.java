/*
 * Each of the three beans is stored as one JSON string under its own key ("config", "user",
 * "user_info") in the private user_storage preferences file. The public read and save pairs only
 * choose the key and class, then hand off to the shared read and save helpers.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

/**
 * Persists the config, the logged-in user and the user info as JSON in shared preferences;
 * saving null removes the entry.
 */
public class UserStorage {
    private static final String PREFS = "user_storage";
    /**
     * One Gson instance serves every read and write.
     */
    private static final Gson GSON = new Gson();

    public static ConfigBean readConfig(Context context) {
        return read(context, "config", ConfigBean.class);
    }

    public static UserBean readUser(Context context) {
        return read(context, "user", UserBean.class);
    }

    public static UserInfoBean readUserInfo(Context context) {
        return read(context, "user_info", UserInfoBean.class);
    }

    public static void saveConfig(Context context, ConfigBean config) {
        save(context, "config", config);
    }

    public static void saveUser(Context context, UserBean user) {
        save(context, "user", user);
    }

    public static void saveUserInfo(Context context, UserInfoBean userInfo) {
        save(context, "user_info", userInfo);
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        // A key that was never saved, or was removed, gives null, so callers must handle a missing
        // entry.
        return json == null ? null : GSON.fromJson(json, type);
    }

    private static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Saving null removes the key, so the next read returns null.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
