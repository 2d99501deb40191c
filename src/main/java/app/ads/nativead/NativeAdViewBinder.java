/*
 * Fills native ad views from the ad's texts, for either an AdMob unified ad or a Facebook ad. For
 * AdMob, the title and call-to-action views are found inside the ad view and registered with it.
 * For Facebook, the views come from a NativeAdHolder and the holder's layout is registered with
 * the ad.
 */
package app.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velsavex.squarevideo.R;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Arrays;

/**
 * Shows a native ad's texts in its views and makes the title and the call to action its click
 * area.
 */
public class NativeAdViewBinder {

    public static void bind(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView titleView = adView.findViewById(R.id.native_ad_title);
        TextView callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
        titleView.setText(nativeAd.getHeadline());
        callToActionView.setText(nativeAd.getCallToAction());
        // The asset views are registered before setNativeAd, so the ad view knows them by the time
        // the ad is attached.
        adView.setHeadlineView(titleView);
        adView.setCallToActionView(callToActionView);
        adView.setNativeAd(nativeAd);
    }

    /**
     * The caller has already sized the item to thumbHeight.
     */
    public static void bind(Context context, NativeAd nativeAd, NativeAdHolder holder, int thumbHeight) {
        holder.titleView.setText(nativeAd.getAdHeadline());
        holder.socialContextView.setText(nativeAd.getAdSocialContext());
        holder.callToActionView.setText(nativeAd.getAdCallToAction());
        nativeAd.registerViewForInteraction(holder.adLayout, holder.mediaView,
                Arrays.<View>asList(holder.titleView, holder.callToActionView));
    }
}
