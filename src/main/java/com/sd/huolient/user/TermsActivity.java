/*
 * Opens a web page in a WebView under a toolbar title. Callers pass the address and the title as
 * intent extras through start. onCreate reads both back, sets up the toolbar and back button, and
 * loads the page with JavaScript enabled.
 */
package com.sd.huolient.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * The web page screen: shows a URL under a title, such as a pay order's page or the user terms.
 */
public class TermsActivity extends BaseActivity {
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Puts both values on the intent as extras; onCreate reads them back under the same keys.
     */
    public static void start(Context context, String url, String title) {
        context.startActivity(new Intent(context, TermsActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title));
    }

    /** The user terms, a page of the backend. */
    public static void start(Context context) {
        // The address is VideoApi.baseUrl with "/page/terms" appended.
        start(context, VideoApi.baseUrl + "/page/terms", "用户协议");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);
        initStatusBarDefault();
        setToolbarTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.mipmap.personal_back);
        setToolbarBackClick();
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
