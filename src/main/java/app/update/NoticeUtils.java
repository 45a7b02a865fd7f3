package app.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a server notice (the msg of a reply whose code is not 0) as a toast.
 */
public class NoticeUtils {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
