/*
 * The activity is set once at construction in a final field, so every click acts on the same
 * wallet screen; the clicked view is never read.
 */
package app.home;

import android.view.View;

import com.sd.huolient.homeui.WalletActivity;

import app.update.ImageLoader;

/**
 * Click handler that passes the wallet activity to ImageLoader.openCustomerService.
 */
public final class WalletClickListener2 implements View.OnClickListener {

    public final WalletActivity activity;

    public WalletClickListener2(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override
    public final void onClick(View view) {
        ImageLoader.openCustomerService(this.activity);
    }
}
