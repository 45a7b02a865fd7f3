/*
 * Paging parameters id, words, sp and page. Only words and sp can be set, and none of the four can
 * be read back through a getter.
 */
package com.sd.huolient.beans;

public class YouPageParamsBean {
    private String id;
    private String words;
    private String sp;
    private String page;

    public void setWords(String words) {
        this.words = words;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }
}
