/*
 * Click handler that hands the wallet screen it was built with to ImageLoader's suggestion call.
 */
package app.home;

import android.view.View;

import com.sd.huolient.homeui.WalletActivity;

import app.update.ImageLoader;

/**
 * Click handler that passes the wallet activity to ImageLoader.openSuggestion.
 */
public final class WalletSuggestionClickListener implements View.OnClickListener {

    public final WalletActivity activity;

    public WalletSuggestionClickListener(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override
    public final void onClick(View view) {
        // The activity is passed on as it is; all the work happens in ImageLoader.openSuggestion.
        ImageLoader.openSuggestion(this.activity);
    }
}
