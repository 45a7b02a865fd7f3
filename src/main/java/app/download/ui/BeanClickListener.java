/*
 * Forwards a click to the task adapter's showTaskMenu, passing the row view and task item stored
 * at construction together with the view that was actually clicked.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.beans.TaskItemBean;

public final class BeanClickListener implements View.OnClickListener {
    public final TaskFragment.TaskAdapter owner;
    public final View view;
    public final TaskItemBean item;

    public BeanClickListener(TaskFragment.TaskAdapter owner, View view, TaskItemBean item) {
        this.owner = owner;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        owner.showTaskMenu(view, item, v);
    }
}
