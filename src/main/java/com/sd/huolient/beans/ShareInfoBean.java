/*
 * Share details: a code, two note texts and a url. All are strings with getters only, so nothing
 * outside this class can change them.
 */
package com.sd.huolient.beans;

public class ShareInfoBean {
    private String code;
    private String note_1;
    private String note_2;
    private String url;

    public String getCode() {
        return code;
    }

    public String getNote_1() {
        return note_1;
    }

    public String getNote_2() {
        return note_2;
    }

    public String getUrl() {
        return url;
    }
}
