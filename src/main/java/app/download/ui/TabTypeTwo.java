/*
 * Gives HotVideoFragment the type id AppState.SOURCE_TYPE_8 and the type name "2".
 */
package app.download.ui;

import app.base.AppState;

public class TabTypeTwo extends HotVideoFragment {
    @Override
    public int getTypeId() {
        return AppState.SOURCE_TYPE_8;
    }

    @Override
    public String getTypeName() {
        return "2";
    }
}
