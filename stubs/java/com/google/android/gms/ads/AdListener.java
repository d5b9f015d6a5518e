// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads), which is not
// available here. The app overrides both callbacks and calls super, so they do nothing here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
