// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms:play-services-ads),
// which is not available here. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
