package com.sd.huolient.beans;

public class AgentTermsBean {
    private String html;

    public String getHtml() {
        return html;
    }
}
