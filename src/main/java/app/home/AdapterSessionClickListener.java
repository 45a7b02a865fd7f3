/*
 * Opens the profile screen of a session's target user when a session row is clicked, using the
 * context of the session adapter it was built with.
 */
package app.home;

import android.view.View;

import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.interact.PersonalCenterActivity;

public final class AdapterSessionClickListener implements View.OnClickListener {
	public final SessionFragment.SessionAdapter adapter;
	public final SessionItemBean item;

	@Override
	public final void onClick(View view) {
		PersonalCenterActivity.start(adapter.mContext, item.getTarget().getUid());
	}

	public AdapterSessionClickListener(SessionFragment.SessionAdapter adapter, SessionItemBean item) {
		this.adapter = adapter;
		this.item = item;
	}
}
