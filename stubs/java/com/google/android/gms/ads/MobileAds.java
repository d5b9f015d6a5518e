// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads), which is not
// available here. There is no ad server, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Completes at once: the listener is called before this returns.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
