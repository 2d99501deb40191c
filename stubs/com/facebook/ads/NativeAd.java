/*
 * Stand-in for Facebook Audience Network's native ad (not served by any registry here): the
 * stand-in manager never hands one out.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public interface NativeAd {
    boolean isAdLoaded();

    String getId();

    String getAdHeadline();

    String getAdSocialContext();

    String getAdCallToAction();

    void registerViewForInteraction(View adView, MediaView mediaView, List<View> clickableViews);

    void unregisterView();

    void setAdListener(NativeAdListener listener);

    void destroy();
}
