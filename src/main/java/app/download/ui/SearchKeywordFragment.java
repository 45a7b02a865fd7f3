package app.download.ui;

/**
 * A search result list that reports list type 4 and answers getKeyword from its own field, which
 * setKeyword fills.
 */
public class SearchKeywordFragment extends SearchResultFragment2 {
    private String keyword;

    /** Loads the first page at once if the list exists; else onCreateView does. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (adapter != null) loadFirstPage();
    }

    @Override
    public int getListType() {
        return 4;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}
