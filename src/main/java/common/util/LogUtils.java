package common.util;

import android.util.Log;
import android.view.View;

/**
 * The release build's outlined helpers (log a four-part message, hand back a view to post on,
 * start a StringBuilder), kept under every name the callers use.
 */
public class LogUtils {

    /** Logs the two labelled values (as "onError: e:" + e + " msg:" + msg) under tag as an error. */
    public static void log(String firstLabel, Object firstValue, String secondLabel, Object secondValue, String tag) {
        Log.e(tag, firstLabel + firstValue + secondLabel + secondValue);
    }

    public static void logError(String firstLabel, Object firstValue, String secondLabel, Object secondValue, String tag) {
        log(firstLabel, firstValue, secondLabel, secondValue, tag);
    }

    public static void V(String firstLabel, Object firstValue, String secondLabel, Object secondValue, String tag) {
        log(firstLabel, firstValue, secondLabel, secondValue, tag);
    }

    /** Returns the view itself, for postDelayed. */
    public static View checkNotNull(View view) {
        return view;
    }

    public static View postTarget(View view) {
        return checkNotNull(view);
    }

    public static View handlerOf(View view) {
        return checkNotNull(view);
    }

    public static View requireView(View view) {
        return checkNotNull(view);
    }

    public static View getHandler(View view) {
        return checkNotNull(view);
    }

    public static View from(View view) {
        return checkNotNull(view);
    }

    public static View asView(View view) {
        return checkNotNull(view);
    }

    public static View T(View view) {
        return checkNotNull(view);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newMessage(String start) {
        return newBuilder(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return newBuilder(start);
    }

    public static String concat(String start, Object value) {
        return start + value;
    }
}
