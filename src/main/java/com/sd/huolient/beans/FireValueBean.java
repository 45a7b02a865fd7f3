/*
 * Carries two string fields, fire_value and note, each with a getter.
 */
package com.sd.huolient.beans;

public class FireValueBean {
    private String fire_value;
    private String note;

    public String getFire_value() {
        return fire_value;
    }

    public String getNote() {
        return note;
    }
}
