package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/** Shows a web page in the app: extras "title" and "web_url". */
public class WebActivity extends AbsActionbarActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }
}
