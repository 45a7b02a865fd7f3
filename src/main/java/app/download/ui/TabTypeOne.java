package app.download.ui;

/**
 * Fixed pair: type id 7 with type name "1".
 */
public class TabTypeOne extends HotVideoFragment {
    @Override
    public int getTypeId() {
        return 7;
    }

    @Override
    public String getTypeName() {
        return "1";
    }
}
