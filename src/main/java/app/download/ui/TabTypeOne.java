/*
 * Gives HotVideoFragment the type id AppState.SOURCE_TYPE_7 and the type name "1".
 */
package app.download.ui;

import app.base.AppState;

public class TabTypeOne extends HotVideoFragment {
    @Override
    public int getTypeId() {
        return AppState.SOURCE_TYPE_7;
    }

    @Override
    public String getTypeName() {
        return "1";
    }
}
