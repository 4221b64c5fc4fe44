/*
 * Shows one of three fixed web pages chosen by the intent's "page" extra, sets the action bar
 * title to match, and ties a progress bar to page loading. The up arrow closes the activity.
 */
package com.jalretor.india;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.kannada.radios.R;

public final class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.progressBar = findViewById(R.id.progress);
        this.webView = findViewById(R.id.webView);
        // Shown before any load starts, so the bar is visible from the moment the screen appears.
        progressBar.setVisibility(View.VISIBLE);
        // Whichever branch runs, the client shows the bar when each page starts and hides it when
        // each page finishes, including pages opened from links inside the view.
        WebViewClient client;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            client = new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String str) {
                    super.onPageFinished(webView, str);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                    super.onPageStarted(webView, str, bitmap);
                    progressBar.setVisibility(View.VISIBLE);
                }
            };
        } else {
            client = new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String str) {
                    super.onPageFinished(webView, str);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                    super.onPageStarted(webView, str, bitmap);
                    progressBar.setVisibility(View.VISIBLE);
                }
            };
        }

        webView.setWebViewClient(client);
        // A missing extra, or any value other than "disc", "help" or "privacy", loads nothing and
        // leaves the progress bar showing with the title unchanged.
        if ("disc".equals(getIntent().getStringExtra("page"))) {
            // Only this page takes its title from a string resource; the other two use fixed text.
            getSupportActionBar().setTitle(getString(R.string.disclaimer));
            webView.loadUrl("https://stations.example/kannada/disclaimer.html");
        } else if ("help".equals(getIntent().getStringExtra("page"))) {
            getSupportActionBar().setTitle("Help / FAQ");
            webView.loadUrl("https://stations.example/kannada/help.html");
        } else if ("privacy".equals(getIntent().getStringExtra("page"))) {
            getSupportActionBar().setTitle("Privacy Policy");
            webView.loadUrl("https://stations.example/kannada/privacypolicy.html");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity directly instead of going through onBackPressed.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
