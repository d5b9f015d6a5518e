package com.welvevan.cyprustimes.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.welvevan.cyprustimes.R;

/**
 * Shows the terms of use from a bundled asset HTML page in a WebView, with a spinner until the
 * page loads.
 */
public class TermsOfUseActivity extends BaseActivity {
    private String activityTitle;
    private WebView webview;
    private CircularProgressView progressBar;
    private String link;

    private static final String TAG = "TermsOfUseActivity";

    /**
     * Method is invoked on the main thread before the object is no longer in the foreground.
     * Webview is paused together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The null check matches onCreate, where the WebView is set up only if the layout contains
        // it.
        if (webview != null) webview.onPause();
    }

    /**
     * Method is invoked on the main thread after the object is at in foreground and ready to be interacted with.
     * Webview is resumed together with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) webview.onResume();
    }

    /**
     * Method is invoked on the main thread when the object is being created.
     * @param savedInstanceState Bundle object containing the state of the object in onSaveInstanceState()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_terms_of_use);

        activityTitle = getString(R.string.terms_of_use_title);

        progressBar = findViewById(R.id.progress_view);

        this.getIntent();
        link = "file:///android_asset/cyprus_times_terms_of_use.html";

        webview= findViewById(R.id.webview);
        if (webview != null) {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load tapped links itself instead of handing
                    // them to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url){
                    // The spinner is hidden only here, once the page has finished loading.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String url) {
                }

            });
            webview.loadUrl(link);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The back arrow's tap arrives as android.R.id.home in onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(this.getString(R.string.terms_of_use_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
