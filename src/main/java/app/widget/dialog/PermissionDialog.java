/*
 * The dialog is built in onCreate from dialog_permission with no title bar. The listener can be
 * set at any time before a click, because each click reads the field only when it happens.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.sd.huolient.R;

/**
 * Tells the user that the app needs its permissions; either button closes the dialog and is
 * reported to the listener.
 */
public class PermissionDialog extends Dialog {

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    private OnDialogClickListener listener;

    public PermissionDialog(Context context) {
        super(context);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back presses and outside touches do not close the dialog, so the two buttons are the
        // user's way out.
        setCancelable(false);
        findViewById(R.id.ok).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the listener may open another
            // dialog or screen.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
