/*
 * Click handler that holds one dialog and dismisses it whenever the view it is attached to is
 * clicked.
 */
package app.update;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the held dialog on any click.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
