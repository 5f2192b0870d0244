package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.update.JavaScriptBridge;

/**
 * Shows a web page in the app: extras "title" and "web_url". The page calls the app through its
 * JavaScriptBridge.
 */
public class WebActivity extends AbsActionbarActivity {
    public WebView webView;
    public JavaScriptBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open in this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        jsBridge = new JavaScriptBridge(this, webView);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    protected void onDestroy() {
        jsBridge.release();
        super.onDestroy();
    }
}
