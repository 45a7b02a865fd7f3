package app.download.ui;

/**
 * A search result list that reports list type 4 and answers getKeyword from its own field.
 */
public class SearchKeywordFragment extends SearchResultFragment2 {
    private String keyword;

    @Override
    public int getListType() {
        return 4;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}
