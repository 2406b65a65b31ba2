/*
 * Shows one web page. start() packs the title and address into the intent, initViews puts the
 * title on the toolbar, and initData loads the address after passing it through Hosts.url.
 */
package com.cydavo.home.activities;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.http.Hosts;

/**
 * A web page under the toolbar with its title.
 */
public class BrowserActivity extends BaseActivity {
    private WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_browser);
    }

    @Override
    protected void initViews() {
        initToolbar();
        setToolbarTitle(getIntent().getStringExtra("title"), getColorById(R.color.white));
        webView = (WebView) findViewById(R.id.web_view);
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // for another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        webView.loadUrl(Hosts.url(getIntent().getStringExtra("url")));
    }

    @Override
    protected void initListeners() {
    }
}
