package app.download.ui;

/**
 * Fixed pair: type id 9 with type name "3".
 */
public class TabTypeThree extends HotVideoFragment {
    @Override
    public int getTypeId() {
        return 9;
    }

    @Override
    public String getTypeName() {
        return "3";
    }
}
