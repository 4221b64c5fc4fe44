package com.jalretor.india;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.kannada.radios.R;

import kotlin.jvm.internal.Intrinsics;

public final class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Static accessor so the anonymous clients below can reach the private progress bar.
     */
    public static final ProgressBar getProgressBarOf(WebviewActivity webviewActivity) {
        return webviewActivity.progressBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.progressBar = findViewById(R.id.progress);
        this.webView = findViewById(R.id.webView);
        ProgressBar bar = this.progressBar;
        Intrinsics.checkNotNull(bar);
        // Shown before any page starts, so the bar is visible while the first page is pending.
        bar.setVisibility(0);
        WebViewClient client;
        WebView web2;
        WebView web;
        if (Build.VERSION.SDK_INT >= 24) {
            web2 = this.webView;
            Intrinsics.checkNotNull(web2);
            client = (WebViewClient) new WebViewClient() {
                // Both callbacks run for every navigation inside the WebView, so the bar appears
                // and hides again on each followed link.
                @Override
                public void onPageFinished(WebView webView, String str) {
                    super.onPageFinished(webView, str);
                    ProgressBar access = WebviewActivity.getProgressBarOf(WebviewActivity.this);
                    Intrinsics.checkNotNull(access);
                    access.setVisibility(8);
                }

                @Override
                public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                    super.onPageStarted(webView, str, bitmap);
                    ProgressBar access = WebviewActivity.getProgressBarOf(WebviewActivity.this);
                    Intrinsics.checkNotNull(access);
                    access.setVisibility(0);
                }
            };
        } else {
            web2 = this.webView;
            Intrinsics.checkNotNull(web2);
            client = new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String str) {
                    super.onPageFinished(webView, str);
                    ProgressBar access = WebviewActivity.getProgressBarOf(WebviewActivity.this);
                    Intrinsics.checkNotNull(access);
                    access.setVisibility(8);
                }

                @Override
                public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                    super.onPageStarted(webView, str, bitmap);
                    ProgressBar access = WebviewActivity.getProgressBarOf(WebviewActivity.this);
                    Intrinsics.checkNotNull(access);
                    access.setVisibility(0);
                }
            };
        }

        web2.setWebViewClient(client);
        // The "page" extra picks the title and page; a missing or unknown value loads nothing and
        // leaves the title unchanged.
        if (Intrinsics.areEqual(getIntent().getStringExtra("page"), "disc")) {
            ActionBar actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            Intrinsics.checkNotNullExpressionValue(actionBar, "supportActionBar!!");
            actionBar.setTitle(getString(R.string.disclaimer));
            web = this.webView;
            Intrinsics.checkNotNull(web);
            web.loadUrl("https://stations.example/kannada/disclaimer.html");
        } else if (Intrinsics.areEqual(getIntent().getStringExtra("page"), "help")) {
            ActionBar actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            Intrinsics.checkNotNullExpressionValue(actionBar, "supportActionBar!!");
            actionBar.setTitle("Help / FAQ");
            web = this.webView;
            Intrinsics.checkNotNull(web);
            web.loadUrl("https://stations.example/kannada/help.html");
        } else if (Intrinsics.areEqual(getIntent().getStringExtra("page"), "privacy")) {
            ActionBar actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            Intrinsics.checkNotNullExpressionValue(actionBar, "supportActionBar!!");
            actionBar.setTitle("Privacy Policy");
            webView = this.webView;
            Intrinsics.checkNotNull(webView);
            webView.loadUrl("https://stations.example/kannada/privacypolicy.html");
        }
    }

    /**
     * Unlike ShowAllActivity, this item closes the screen with finish, so no interstitial or exit
     * animation runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
