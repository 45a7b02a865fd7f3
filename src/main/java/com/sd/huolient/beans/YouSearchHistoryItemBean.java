/*
 * One saved search entry, holding only the searched words string.
 */
package com.sd.huolient.beans;

public class YouSearchHistoryItemBean {
    private String words;

    public String getWords() {
        return words;
    }
}
