/*
 * Shows short or long toasts, always through the application context rather than the caller's own
 * context.
 */
package app.update;

import android.content.Context;
import android.widget.Toast;

import app.base.AppState;

/**
 * Toasts; show(String) uses the application context kept in AppState.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        // Using the application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(String message) {
        // AppState.application must be set before this is called.
        show(AppState.application, message);
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
