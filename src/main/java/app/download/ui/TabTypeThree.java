/*
 * Gives HotVideoFragment the type id AppState.SOURCE_TYPE_9 and the type name "3".
 */
package app.download.ui;

import app.base.AppState;

public class TabTypeThree extends HotVideoFragment {
    @Override
    public int getTypeId() {
        return AppState.SOURCE_TYPE_9;
    }

    @Override
    public String getTypeName() {
        return "3";
    }
}
