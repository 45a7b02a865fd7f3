/*
 * Click listener that sends every click on its view to the given TikTokActivity as action code 1
 * with position -1.
 */
package app.tiktok.list;

import android.view.View;

import com.sd.huolient.playerui.TikTokActivity;

public final class PlayerActionClickListener implements View.OnClickListener {
    public final TikTokActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.handleAction(1, -1);
    }

    public PlayerActionClickListener(TikTokActivity tikTokActivity) {
        this.activity = tikTokActivity;
    }
}
