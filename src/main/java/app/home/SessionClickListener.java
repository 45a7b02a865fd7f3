/*
 * Opens the profile screen of a session's target user when a row in the message screen's session
 * list is clicked, using that adapter's context to start the activity.
 */
package app.home;

import android.view.View;

import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.homeui.MessageActivity;
import com.sd.huolient.interact.PersonalCenterActivity;

public final class SessionClickListener implements View.OnClickListener {
	public final MessageActivity.SessionAdapter adapter;
	public final SessionItemBean item;

	@Override
	public final void onClick(View view) {
		PersonalCenterActivity.start(adapter.mContext, item.getTarget().getUid());
	}

	public SessionClickListener(MessageActivity.SessionAdapter adapter, SessionItemBean item) {
		this.adapter = adapter;
		this.item = item;
	}
}
