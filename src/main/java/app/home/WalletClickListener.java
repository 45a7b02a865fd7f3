package app.home;

import android.view.View;

import app.update.ImageLoader;

import com.sd.huolient.homeui.WalletActivity;

/**
 * Forwards any click to ImageLoader.openCustomerService with the stored wallet activity.
 */
public final class WalletClickListener implements View.OnClickListener{
    public final WalletActivity wallet ;


    @Override
    public final void onClick(View view) {
        ImageLoader.openCustomerService(this.wallet);
    }

    public WalletClickListener(WalletActivity wallet) {
        this.wallet = wallet;
    }
}
