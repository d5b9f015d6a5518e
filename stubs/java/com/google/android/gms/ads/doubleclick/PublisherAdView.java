// Stand-in for Google Mobile Ads' PublisherAdView (com.google.android.gms:play-services-ads), which is
// not available here. A plain, empty View: there is no ad server, so every load fails.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends View {
    private static final String TAG = "PublisherAdView";

    /** The code passed to onAdFailedToLoad: the ad server could not be reached. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fails: the listener's onAdFailedToLoad runs later on the main thread, as a failed request's
     * answer would, not inside this call.
     */
    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + Arrays.toString(adSizes) + ": no ad server");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }
}
