package app.update;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily config request is pending until it succeeds on the current day (device time zone):
 * setPending(false) records today, setPending(true) forgets the day.
 */
public class DailyRequestState {
    private static final String PREFS = "daily_request";
    private static final String KEY_DONE_DAY = "done_day";

    public static boolean isPending(Context context) {
        return !today().equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DONE_DAY, ""));
    }

    public static void setPending(Context context, boolean pending) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_DONE_DAY, pending ? "" : today()).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }
}
