/*
 * Stand-in for Google Mobile Ads' native ad (not served by any registry here): the stand-in loader
 * never delivers one.
 */
package com.google.android.gms.ads.formats;

public interface UnifiedNativeAd {
    String getHeadline();

    String getCallToAction();

    interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
