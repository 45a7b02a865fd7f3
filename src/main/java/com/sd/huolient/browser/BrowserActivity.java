package com.sd.huolient.browser;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * In-app browser: shows the page whose URL is the intent's data (a banner's link).
 */
public class BrowserActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed on the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }
}
