package app.personal;

import android.content.DialogInterface;

import app.update.ImageLoader;

import com.sd.huolient.interact.PersonalCenterActivity;

import java.util.Objects;

/**
 * Dialog button handler that hands the name to the activity's onCopyDialogConfirm, which copies it.
 * Which button was pressed is ignored.
 */
public final class PersonalCenterDialogClickListener implements DialogInterface.OnClickListener {

    public final PersonalCenterActivity activity;
    public final String name;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null activity throws here, before the confirm call. The name is passed as is, even
        // when null.
        Objects.requireNonNull(activity);
        activity.onCopyDialogConfirm(name, dialog, which);
    }

    public PersonalCenterDialogClickListener(PersonalCenterActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }
}
