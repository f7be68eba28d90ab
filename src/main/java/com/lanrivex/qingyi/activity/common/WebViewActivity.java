/*
 * Shows a single web page inside the app, taking its address from the URL extra. onCreate runs
 * initData, initView, setView and getData in that order, so the URL and views exist before the
 * settings are applied and the page is loaded. A custom action bar provides back and close
 * buttons, and a progress bar tracks loading. Link clicks keep navigation inside this WebView.
 */
package com.lanrivex.qingyi.activity.common;

import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrivex.qingyi.R;

/**
 * 网页
 *
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public static final String URL = "url";

    private Toolbar mToolbar;
    protected View mAbLayout;

    private ProgressBar mProgressBar;
    private WebView mWebView;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initData();
        initView();
        setView();
        getData();
    }

    private void initData() {
        mUrl = getIntent().getStringExtra(URL);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Inflated without a parent; setView installs it as the toolbar's custom view and wires
        // its two buttons.
        mAbLayout = getLayoutInflater().inflate(R.layout.webview_ab_layout, null);

        mWebView = (WebView) findViewById(R.id.activity_webView_webView);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_webView_progress);
    }

    private void setView() {
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(mAbLayout);
        }
        mAbLayout.findViewById(R.id.webView_ab_back).setOnClickListener(this);
        mAbLayout.findViewById(R.id.webView_ab_close).setOnClickListener(this);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while loading and is hidden once progress reaches 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        // 在应用内打开页面
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own. http
                // and https links, with the scheme compared case-insensitively, are loaded in this
                // same view, and a link with any other scheme is dropped while the current page
                // stays.
                if (!TextUtils.isEmpty(url) && ("http".equalsIgnoreCase(Uri.parse(url).getScheme()) || "https".equalsIgnoreCase(Uri.parse(url).getScheme()))) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * 获取Web页面
     */
    private void getData() {
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webView_ab_back:
                // Back steps through the WebView's history first and only closes the screen when
                // there is no earlier page; close always finishes at once.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.webView_ab_close:
                finish();
                break;
        }
    }

}
