/*
 * Fills a container with one native ad for non-premium users: AdMob when asked for or when the
 * Facebook placement id is empty, Facebook's native ads manager otherwise. The Facebook path hands
 * this manager, the container and the activity to a FacebookNativeListener. The AdMob path
 * inflates and binds the ad view itself and reports events to an AdmobListener built on this
 * manager. destroy detaches the Facebook listener and empties the scroll view if one is set.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.velsavex.squarevideo.R;
import app.photo.Logger;
import app.ads.nativead.NativeAdViewBinder;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.velsavex.corephoto.support.PreferenceStore;

public class RectAdManager {
    NativeAdsManager nativeAdsManager = null;
    NativeAdScrollView nativeAdScrollView;

    public RectAdManager(final Activity activity, ViewGroup adContainer,boolean admobOnly) {
        boolean isPremium = PreferenceStore.peekInstance().getBoolean("IS_PREMIUM_USER", false);
        Logger.log("MyRectAd", "MyRectAd() admobOnly:"+admobOnly);
        if (!isPremium) {
            String fbId = activity.getString(R.string.fb_native_result);
            // AdMob is used when admobOnly is set or when no Facebook placement id is configured.
            if (admobOnly || "".equals(fbId)) {
                loadAdmobAds(activity,adContainer);
            }
            else{
                loadFacebookAds(activity, adContainer);
            }
        }

    }

    private void loadFacebookAds(Activity activity, ViewGroup adContainer) {
        // Requests up to 5 ads for the Facebook result placement.
        nativeAdsManager = new NativeAdsManager(activity.getApplicationContext(),activity.getString(R.string.fb_native_result), 5);
        nativeAdsManager.setListener(new FacebookNativeListener(this, adContainer, activity));
        nativeAdsManager.loadAds();
    }

    final void loadAdmobAds(Activity activity, ViewGroup adContainer){
        Logger.log("MyRectAd", "loadAdmob() ");
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.native_admob_id));
        AdLoader adLoader = builder.forUnifiedNativeAd(unifiedNativeAd -> {
            try {
                // Inflated with the container as parent only for layout params (attachToRoot
                // false); the container's old children are then replaced by this view. A failure
                // in inflating, binding or attaching is logged instead of thrown.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, adContainer,false);
                NativeAdViewBinder.bind(unifiedNativeAd, adView);
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }).withAdListener(new AdmobListener(this)).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    public void destroy() {
        Logger.log("MyRectAd", "destroy()");
        if (nativeAdsManager != null) {
            // With the listener cleared, later load callbacks no longer reach
            // FacebookNativeListener.
            nativeAdsManager.setListener(null);
            nativeAdsManager = null;
        }
        if (nativeAdScrollView != null) {
            nativeAdScrollView.removeAllViews();
            nativeAdScrollView = null;
        }
    }
}
