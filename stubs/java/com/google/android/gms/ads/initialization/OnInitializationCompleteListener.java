// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (com.google.android.gms:play-services-ads),
// which is not available here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
