package app.download.ui;

/**
 * Fixed pair: type id 8 with type name "2".
 */
public class TabTypeTwo extends HotVideoFragment {
    @Override
    public int getTypeId() {
        return 8;
    }

    @Override
    public String getTypeName() {
        return "2";
    }
}
