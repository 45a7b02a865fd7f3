/*
 * Click listener that makes a click on the view it is attached to act like pressing back in the
 * given search activity.
 */
package app.download.ui;

import android.view.View;

import com.sd.huolient.longvideo.YouSearchActivity;

public final class BackClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}

	public BackClickListener(YouSearchActivity activity) {
		this.activity = activity;
	}

	public final YouSearchActivity activity;
}
