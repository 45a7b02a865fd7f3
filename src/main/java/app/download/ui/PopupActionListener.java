/*
 * Click listener for a popup action: it calls collectVideo on the stored handler with the stored
 * search item, then dismisses the popup window it was built with.
 */
package app.download.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.sd.huolient.beans.YouSearchListItemBean;

public final class PopupActionListener implements View.OnClickListener {
    public final SearchResultFragment2 handler;
    public final YouSearchListItemBean item;
    public final PopupWindow window;

    public PopupActionListener(SearchResultFragment2 handler, YouSearchListItemBean item, PopupWindow popupWindow) {
        this.handler = handler;
        this.item = item;
        this.window = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        handler.collectVideo(item);
        window.dismiss();
    }
}
