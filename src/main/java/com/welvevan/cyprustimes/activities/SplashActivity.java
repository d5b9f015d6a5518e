/*
 * Shows a splash screen for four seconds while it refreshes Firebase Remote Config and prefetches
 * the home feed, then opens HomeActivity. Notification extras read in onCreate are passed on to
 * HomeActivity, which acts on them. The prefetch uses the same home key that HomeActivity
 * subscribes to and the same remote config URL keys.
 */
package com.welvevan.cyprustimes.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.components.Cache;
import com.welvevan.cyprustimes.components.JsonFetcher;
import com.welvevan.cyprustimes.utils.Utils;

public class SplashActivity extends BaseActivity {

    private Runnable splashRunnable;
    private Handler handler;
    private String notificationMessage;
    private String articleId;

    /**
     * Runs from the delayed handler. The isFinishing check means a splash screen that was already
     * closed, for example by back, starts no home screen.
     */
    private void gotoLandingPage() {
        if (isFinishing())
            return;
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // If a HomeActivity is already in the task, the activities above it are closed instead of
        // stacking another copy on top.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both values must be present to be passed on; a message without an article id is dropped
        // here.
        if (notificationMessage != null && articleId != null) {
            homeIntent.putExtra("notification_message", notificationMessage);
            homeIntent.putExtra("article_id", articleId);
        }

        startActivity(homeIntent);

        finish(); // This should be last operation
    }

    @Override
    protected void lockOrientation() {
        // Only phones are held in portrait; tablets keep free rotation.
        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        lockOrientation();

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            this.notificationMessage = bundle.getString("notification_message");
            this.articleId = bundle.getString("article_id");
        }

        // The fetch is asynchronous, so the URL read below comes from values already active, not
        // from this fetch; 3600 is the cache expiration in seconds.
        Cache.getFirebaseRemoteConfig().fetch(3600L).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Cache.getFirebaseRemoteConfig().fetchAndActivate();
                }
            }
        });

        final String homeKey = getResources().getString(R.string.home_key);
        String url = "";
        // Check to see if this is tablet
        if (Utils.isTablet(this)) {
            url = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.base_device_type_tablet) +
                    getString(R.string.home_key));
        } else {
            url = Cache.getFirebaseRemoteConfig().getString(getString(R.string.base_url_key) + getString(R.string.base_device_type_phone) +
                    getString(R.string.home_key));
        }

        // The application context is used because this fetch can outlive the splash screen, which
        // finishes after the delay.
        JsonFetcher fetcher = new JsonFetcher<>(getApplicationContext(), homeKey);
        fetcher.fetch(url);

        /**Initiate runnable and handler to delay activity*/
        splashRunnable = new Runnable(){
            @Override
            public void run() {
                gotoLandingPage();
            }
        };

        // Created on the main thread, so the runnable also runs there once the 4000 ms delay has
        // passed.
        handler = new Handler();

        /**Invoke handler and add runnable to delay activity for four seconds*/
        handler.postDelayed(splashRunnable, 4000L);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The status bar colour comes from the theme's colorPrimaryDark attribute, and it is set
        // only when the layout has a drawer.
        if (drawerLayout != null) drawerLayout.setStatusBarBackgroundColor(Utils.getResourceColor(SplashActivity.this, R.attr.colorPrimaryDark));
    }
}
